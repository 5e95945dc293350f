/*
 * Shows a list of incoming tasks in a RecyclerView. Dummy entries become section headers. Other
 * entries become task cards with accept and decline buttons, optional key/value details, a
 * linked-task timeline, a distance label and a countdown. An accept or decline tap resolves the
 * row's current index, builds a job-status request and enqueues it with a callback that asks the
 * hosting NewTaskActivity to refresh. Countdowns live in AppManager's shared timerList keyed by
 * job id, so construction and refreshDataAdapterSet cancel and clear them before new data is
 * bound. newTaskData holds grouped tasks and is read only to find a task's group when deciding
 * whether to show distance.
 */
package com.obvalin.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.maps.model.LatLng
import com.obvalin.R
import com.obvalin.activities.NewTaskActivity
import com.obvalin.activities.RelatedTaskActivity
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Codes
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.database.RealmOperations
import com.obvalin.dialog.ProgressDialog
import com.obvalin.dialog.TextInputDialog
import com.obvalin.location.LocationUtils
import com.obvalin.metering.utils.MapUtils
import com.obvalin.model.NewTask
import com.obvalin.model.NewTaskData
import com.obvalin.retrofit2.APIError
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.CommonResponse
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.utility.Log
import com.obvalin.utility.NetworkUtils
import com.obvalin.utility.Utils
import com.obvalin.utility.ViewUtils

import java.text.DecimalFormat
import java.text.NumberFormat
import java.util.concurrent.TimeUnit

/**
 * The passed list is copied into the adapter's own tasksList, so later edits to the caller's list
 * are not seen; replace the data through refreshDataAdapterSet.
 */
class NewTasksAdapter(val activity: Activity, tasksList: ArrayList<NewTask?>, private var newTaskData: NewTaskData?) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val TAG: String = NewTasksAdapter::class.java.name
    private val context: Context = activity
    /**
     * View type codes returned by getItemViewType; DUMMY_TASK rows inflate the header layout and
     * bind to ListTitleViewHolder.
     */
    private val NORMAL_TASK = 0
    private val DUMMY_TASK = 1
    /**
     * Public because ChangeTaskStatusCallback and TaskStatusResolver read its size; elements may
     * be null.
     */
    val tasksList = mutableListOf<NewTask?>()
    /**
     * Read once at construction; when true, onBindViewHolder switches to a flat style with
     * padding, a bottom line and a distance label, hiding the timeline dot and connector.
     */
    private val isTaskView: Boolean
    /**
     * Reused scratch builder for each bold key label in the key/value section.
     */
    private var spannableString: SpannableStringBuilder? = null

    init {
        this.tasksList.clear()
        this.tasksList.addAll(tasksList)
        this.newTaskData = newTaskData
        // Cancels timers left in the shared map by an earlier adapter before the map is replaced,
        // so they stop ticking against old rows.
        clearCounterTimers()
        AppManager.getInstance().timerList = HashMap()
        isTaskView = AppManager.getInstance().getFleetInfo().isTaskView
    }

    /**
     * viewType comes from getItemViewType: NORMAL_TASK gets a task card, any other value gets a
     * header row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == NORMAL_TASK) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_new_task_item, parent, false)
            NewTaskViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.layout_header_item_list, parent, false)
            ListTitleViewHolder(itemView)
        }
    }

    /**
     * Each call rebuilds a task card from scratch: key/value rows, title, address, timeline state,
     * button labels and listeners, and in task view the padding and distance. Header rows get only
     * their title text.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val task = tasksList[position]
        if (viewHolder is NewTaskViewHolder) {
            // Non-recyclable holders keep their own cdTimer and view state instead of being
            // rebound to another task while a countdown is running.
            viewHolder.setIsRecyclable(false)
            val paramsLl = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Negative top margin of 20dp, used for rows that sit after another task in a linked
            // chain, so they overlap the row above.
            paramsLl.setMargins(0, -Utils.dpToPx(context, 20f), 0, 0)
            val params = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // Regular 9dp top gap, used for first and only tasks.
            params.setMargins(0, Utils.dpToPx(context, 9f), 0, 0)
            // Cleared because each bind adds a fresh TextView per key/value pair.
            viewHolder.llKeyValue.removeAllViews()
            val taskType: Constants.TaskType? = task?.taskType
            val m: String? = task?.m
            if (Utils.hasData(m)) {
                // m alternates keys and values separated by pipes, e.g. "t_d|Fragile|Floor|3"
                // yields "Description: Fragile" and "Floor: 3"; the key t_d is replaced by the
                // localized description label.
                val keyValues = m?.split("\\|".toRegex())?.toTypedArray()
                if (keyValues != null) {
                    // An odd number of parts skips the whole section, so no rows are shown.
                    if (keyValues.size % 2 == 0) {
                        var i = 0
                        while (i < keyValues.size) {
                            val tv = TextView(context)
                            if (keyValues[i] == "t_d") {
                                spannableString = SpannableStringBuilder(context.getString(R.string.description).toString() + ": ")
                            } else {
                                spannableString = SpannableStringBuilder(keyValues[i] + ": ")
                            }
                            // The bold span stops one character short, excluding the trailing
                            // space: for "Floor: " (length 7) it covers 0 to 6.
                            spannableString?.setSpan(
                                StyleSpan(Typeface.BOLD),
                                0,
                                spannableString!!.length - 1,
                                Spanned.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            tv.text = spannableString
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                tv.setTextAppearance(R.style.CustomTextAppearance_Bold)
                            }
                            // The pre-increment moves to the value; the i++ below moves on to the
                            // next key, so each loop pass consumes one pair.
                            tv.append(keyValues[++i])
                            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
                            viewHolder.llKeyValue.addView(tv)
                            i++
                        }
                    }
                }
            }
            // The task at a normal row is assumed non-null from here on. Taxi titles show type and
            // job id, delivery and pickup titles show time, type and id, and all others show time
            // and id.
            if (task!!.isTaxiTask) {
                viewHolder.tvTaskTimeAndType.text =
                    task.getTaskTypeText(activity) + " - " + task.job_id
            } else if (taskType == Constants.TaskType.DELIVERY || taskType == Constants.TaskType.PICK_UP) {
                viewHolder.tvTaskTimeAndType.text =
                    task.getTimeAndDateOfTask(activity) + " - " + task.getTaskTypeText(
                        activity
                    ) + " - " + task.job_id
            } else {
                viewHolder.tvTaskTimeAndType.text =
                    task.getTimeAndDateOfTask(activity) + " - " + task.job_id
            }
            if (task.customerName.isNotEmpty()){
                // Newline characters are removed rather than replaced, so "12 Main St\nCity"
                // becomes "12 Main StCity".
                viewHolder.tvTaskAddress.text = task.customerName + ", " + task.jobAddress.replace("\\n".toRegex(), "")
            } else {
                viewHolder.tvTaskAddress.text = task.jobAddress.replace("\\n".toRegex(), "")
            }
            viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line)
            // In RelatedTaskActivity the timeline follows position: the first row gets the filled
            // dot and the last row has no connector below it.
            if (activity is RelatedTaskActivity) {
                viewHolder.vVerticalSeparator.visibility =
                    if (position == tasksList.size - 1) View.GONE else View.VISIBLE
                viewHolder.imgDot.setBackgroundResource(
                    if (position == 0) R.drawable.black_color_oval else R.drawable.white_oval_stroke
                )
            } else {
                // Elsewhere linkedStatus decides the layout. First tasks hide the buttons and keep
                // the connector. Last and only tasks show the buttons and a countdown when
                // parentJobTimer is above zero. All other statuses are treated as middle links.
                when (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.linkedStatus)) {
                    Constants.TASK_LINKING_STATUS.FIRST_TASK -> {
                        viewHolder.vVerticalSeparator.visibility = View.VISIBLE
                        viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                        viewHolder.llBottomButtons.visibility = View.GONE
                        viewHolder.rlRoot.layoutParams = params
                    }
                    Constants.TASK_LINKING_STATUS.LAST_TASK -> {
                        viewHolder.vVerticalSeparator.visibility = View.GONE
                        viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                        viewHolder.llBottomButtons.visibility = View.VISIBLE
                        viewHolder.rlRoot.layoutParams = paramsLl
                        if (task.parentJobTimer > 0) {
                            setTimer(viewHolder, task)
                        } else {
                            viewHolder.tvTimerText.visibility = View.GONE
                        }
                    }
                    Constants.TASK_LINKING_STATUS.ONLY_TASK -> {
                        viewHolder.vVerticalSeparator.visibility = View.GONE
                        viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                        viewHolder.llBottomButtons.visibility = View.VISIBLE
                        viewHolder.rlRoot.layoutParams = params
                        if (task.parentJobTimer > 0) {
                            setTimer(viewHolder, task)
                        } else {
                            viewHolder.tvTimerText.visibility = View.GONE
                        }
                    }
                    else -> {
                        viewHolder.vVerticalSeparator.visibility = View.VISIBLE
                        viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                        viewHolder.llBottomButtons.visibility = View.GONE
                        viewHolder.rlRoot.layoutParams = paramsLl
                    }
                }
            }
            try {
                // accept_button is a string; a non-numeric value throws here, is caught, and
                // leaves the layout's default labels and decline visibility.
                val button = task.accept_button.toInt()
                viewHolder.tvAccept.text = getPositiveButtonText(button)
                viewHolder.tvDecline.text = Restring.getString(activity,R.string.decline_text)
                // Decline is offered only when the positive action is an accept (value 1).
                if (button != 1) viewHolder.llDecline.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
            viewHolder.llAccept.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        // The current adapterPosition is preferred because the captured bind
                        // position can be stale after list changes; the bound position is the
                        // fallback.
                        val index =
                            if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) viewHolder.adapterPosition else position
                        if (index != RecyclerView.NO_POSITION && tasksList.isNotEmpty() && tasksList[index] != null) {
                            val currentTaskToProcess = tasksList[index]
                            // A missing parent job id or next positive status is sent as 0.
                            changeTaskStatus(
                                currentTaskToProcess?.parentJobID ?: 0,
                                currentTaskToProcess?.nextPositiveStatusNotification ?: 0,
                                null,
                                index,
                                currentTaskToProcess
                            )
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            viewHolder.llDecline.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    try {
                        val index =
                            if (viewHolder.adapterPosition != RecyclerView.NO_POSITION) viewHolder.adapterPosition else position
                        if (index != RecyclerView.NO_POSITION && tasksList.isNotEmpty() && tasksList[index] != null) {
                            val currentTaskToProcess = tasksList[index]
                            // Decline goes through checkForReason, which may first ask the user
                            // for a reason.
                            checkForReason(index, currentTaskToProcess)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            })
            if (isTaskView) {
                // The key/value divider is shown only when at least one pair was added above.
                viewHolder.vKeyValueLine.visibility =
                    if (viewHolder.llKeyValue.childCount > 0) View.VISIBLE else View.GONE
                ViewUtils.show(viewHolder.vBottomLine)
                ViewUtils.hide(viewHolder.vVerticalSeparator, viewHolder.imgDot)
                ViewUtils.setPadding(viewHolder.tvTaskTimeAndType, 10, 0, 10, 0)
                ViewUtils.setPadding(viewHolder.tvTaskAddress, 10, 0, 10, 0)
                ViewUtils.setPadding(viewHolder.llKeyValue, 10, 0, 10, 0)
                ViewUtils.setPadding(viewHolder.rlRoot, 0, 10, 0, 10)
                ViewUtils.setPadding(viewHolder.llBottomButtons, 10, 0, 10, 0)
                // When isShowDistance passes but the task has no latLng, the distance label's
                // visibility is left as the layout set it.
                if (isShowDistance(task, task.taskType)) {
                    if (task.latLng != null) {
                        try {
                            viewHolder.tvTaskDistance.visibility = View.VISIBLE
                            val latLng =
                                if (LocationUtils.getLastGoodLocation(activity).latitude > 0) {
                                    LatLng(
                                        LocationUtils.getLastGoodLocation(activity).latitude,
                                        LocationUtils.getLastGoodLocation(activity).longitude
                                    )
                                } else {
                                    LocationUtils.getLastLatLng(activity)
                                }
                            var distance: Double
                            distance = if (AppManager.getInstance().getFleetInfo().isDistanceIn == "MILE") MapUtils.distanceInMiles(
                                latLng, task.latLng
                            ) else MapUtils.distanceInKM(latLng, task.latLng)
                            // Fleet scaling factor: for example 3.2 km with a factor of 1.2 gives
                            // 3.84.
                            distance *= AppManager.getInstance().getFleetInfo().distancefactor
                            // The locale's number format with pattern 0.00 always prints two
                            // decimals, e.g. 3.84, or 3,84 in a locale with a comma separator.
                            val df = NumberFormat.getNumberInstance(
                                Dependencies.getLocale(
                                    activity
                                )
                            ) as DecimalFormat
                            Log.e(TAG, "Last Latlng :: $latLng")
                            df.applyPattern("0.00")
                            val strDistance =
                                if (AppManager.getInstance().getFleetInfo().isDistanceIn == "MILE") df.format(
                                    distance
                                ).toString() + " " + Restring.getString(activity,R.string.miles_away ) else df.format(
                                    distance
                                )
                                    .toString() + " "+Restring.getString(activity,R.string.km_away)
                            viewHolder.tvTaskDistance.text = strDistance
                        } catch (ex: Exception) {
                            // Any failure in the distance calculation is reported as a Firebase
                            // event carrying the exception message, and the row still binds.
                            val doubleParseBundle = Bundle()
                            doubleParseBundle.putString("exception_message", ex.message)
                            AppManager.getInstance().logFirebaseEvent(
                                "double_distance_parse_exception",
                                doubleParseBundle
                            )
                            ex.printStackTrace()
                        }
                    }
                } else {
                    viewHolder.tvTaskDistance.visibility = View.GONE
                }
                // An only task with no key/value rows drops its bottom line.
                if (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(task.linkedStatus)
                    == Constants.TASK_LINKING_STATUS.ONLY_TASK && viewHolder.llKeyValue.childCount == 0
                ) {
                    ViewUtils.hide(viewHolder.vBottomLine)
                }
            }
        } else if (viewHolder is ListTitleViewHolder) {
            // The header at adapter position 0 reads "just now"; every other header reads "earlier
            // today".
            if (viewHolder.adapterPosition == 0) {
                viewHolder.tvListTitle.text = Restring.getString(context,R.string.just_now)
            } else {
                viewHolder.tvListTitle.text = Restring.getString(context,R.string.earlier_today)
            }
        }
    }

    /**
     * Starts a one-second countdown from task.time_left_in_seconds and shows it in tvTimerText.
     * Any earlier timer for the same job id in the shared map, and the holder's own timer, is
     * cancelled first, so at most one is tracked per job and per holder. The new timer is
     * registered under job_id so clearCounterTimers can stop it.
     */
    private fun setTimer(viewHolder: NewTaskViewHolder, task: NewTask?) {
        if (AppManager.getInstance().timerList != null) {
            if (AppManager.getInstance().timerList?.get(task?.job_id) != null) {
                AppManager.getInstance().timerList?.get(task?.job_id)?.cancel()
                AppManager.getInstance().timerList?.remove(task?.job_id)
            }
        }
        if (viewHolder.cdTimer != null) {
            viewHolder.cdTimer?.cancel()
        }
        // A null task or missing time gives 0 ms, so the timer goes straight to onFinish; 90
        // seconds gives 90000 ms.
        val requestTime = task?.time_left_in_seconds ?: 0
        val millisInFuture = requestTime * 1000L
        viewHolder.cdTimer = object : CountDownTimer(millisInFuture, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Prints minutes within the hour and the leftover seconds, dropping hours: 125000
                // ms gives "02:05", and 3725000 ms also gives "02:05".
                val hms = String.format(
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(
                            millisUntilFinished
                        )
                    ),
                    TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(
                            millisUntilFinished
                        )
                    )
                )
                viewHolder.tvTimerText.text = hms
                Log.e(
                    TAG,
                    "Job ID :: " + task?.job_id + "  Time :: " + hms + " Timer Running :: " + AppManager.getInstance()
                        .timerList.size
                )
                // Otherwise the remaining whole seconds are written back into the task, so a later
                // bind restarts from there. The first tick of a task with push_time 0 stamps
                // push_time and copies the seconds into parentJobTimer.
                if (task?.time_left_in_seconds ?: 0 > millisUntilFinished) {
                    task?.isTimerExpired = true
                    viewHolder.cdTimer?.cancel()
                } else {
                    task?.isTimerExpired = false
                    task?.time_left_in_seconds = millisUntilFinished / 1000
                    if (task?.push_time == 0L) {
                        task.push_time = System.currentTimeMillis()
                        task.parentJobTimer = task.time_left_in_seconds
                    }
                }
            }

            override fun onFinish() {
                Log.e(TAG, "Job ID :: " + task?.job_id + "on Finish")
                // The countdown restarts while more than one second is recorded and the task is
                // not marked expired. Otherwise the task is marked expired and the host, which
                // must be a NewTaskActivity, reloads the list for the parent job.
                if (task?.time_left_in_seconds ?: 0 > 1 && !task?.isTimerExpired!!) {
                    setTimer(viewHolder, task)
                } else {
                    viewHolder.cdTimer?.cancel()
                    task!!.isTimerExpired = true
                    (activity as NewTaskActivity).refreshTaskList(task.parentJobID,
                        task.just_now, 100, false)
                }
            }
        }
        viewHolder.tvTimerText.visibility = View.VISIBLE
        viewHolder.cdTimer?.start()
        // Registered under job_id so a later setTimer or clearCounterTimers call can cancel it.
        if (AppManager.getInstance().timerList != null) {
            AppManager.getInstance().timerList?.put(task?.job_id, viewHolder.cdTimer)
        }
        if (AppManager.getInstance().timerList != null) {
            Log.e("timer running", "" + AppManager.getInstance().timerList.size)
        }
    }

    override fun getItemCount() = tasksList.size
    override fun getItemViewType(position: Int): Int {
        // Only an explicit isDummyTask of true gives a header row; a null entry is treated as a
        // normal task.
        return if (tasksList[position]?.isDummyTask == true) {
            DUMMY_TASK
        } else {
            NORMAL_TASK
        }
    }

    inner class NewTaskViewHolder(taskView: View) :
        RecyclerView.ViewHolder(taskView) {
        val tvTaskTimeAndType: TextView = taskView.findViewById(R.id.tvTimeAndType)
        val tvTaskAddress: TextView = taskView.findViewById(R.id.tvAddress)
        val vVerticalSeparator: View = taskView.findViewById(R.id.vSeparator)
        val imgDot: ImageView = taskView.findViewById(R.id.imgDotPickup)
        val llBottomButtons: LinearLayout = taskView.findViewById(R.id.llBottomButtons)
        val llDecline: LinearLayout = taskView.findViewById(R.id.llDecline)
        val llAccept: LinearLayout = taskView.findViewById(R.id.llAccept)
        val tvTimerText: TextView = taskView.findViewById(R.id.tvTimer)
        val rlRoot: RelativeLayout = taskView.findViewById(R.id.rlRoot)
        val tvAccept: TextView = taskView.findViewById(R.id.tvAccept)
        val vBottomLine: View = taskView.findViewById(R.id.vBottomLine)
        val llKeyValue: LinearLayout = taskView.findViewById(R.id.llKeyValue)
        val vKeyValueLine: View = taskView.findViewById(R.id.vKeyValueLine)
        val tvTaskDistance: TextView = taskView.findViewById(R.id.tvtaskDistance)
        val tvDecline: TextView = taskView.findViewById(R.id.tvDeclineLabel)
        /**
         * The row's running countdown, kept so setTimer can cancel it before starting a new one.
         */
        var cdTimer: CountDownTimer? = null
    }

    inner class ListTitleViewHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {
        val tvListTitle: TextView = itemView.findViewById(R.id.tvJustNow)
    }

    /**
     * Maps accept_button to the positive button label: 0 gives acknowledged, 1 accepted, 2 OK, and
     * any other value falls back to acknowledged.
     */
    private fun getPositiveButtonText(value: Int): String {
        return when (value) {
            0 -> Constants.TaskStatus.ACKNOWLEDGED.getActive(context)
            1 -> Constants.TaskStatus.ACCEPTED.getActive(context)
            2 -> Constants.TaskStatus.OK.getActive(context)
            else -> Constants.TaskStatus.ACKNOWLEDGED.getActive(context)
        }
    }

    /**
     * Sends intendedStatus for jobId to the server. Only an accept passes the task's job_count as
     * the quantity for the home refresh. The response is handled asynchronously by
     * ChangeTaskStatusCallback.
     */
    private fun changeTaskStatus(jobId: Int, intendedStatus: Int, reason: String?, index: Int, currentTaskToProcess: NewTask?) {
        var quantity = 0
        if (intendedStatus == Constants.TaskStatus.ACCEPTED.value) {
            quantity = currentTaskToProcess!!.job_count
        }
        //update task count and newtask tabs status
        (activity as NewTaskActivity).setRefreshHome("home_refresh_new_task_on_change_status", true, quantity)

        // When caching is on, the device is online and Realm holds pending entries, those entries
        // are synced first; this status change is then sent as well.
        isCachingRequired(intendedStatus, false, reason)

        var showProgress = true
        // When accepting a taxi task in a two-item list, the progress dialog is shown here
        // directly and the callback is told not to show its own.
        if (intendedStatus == Constants.TaskStatus.ACCEPTED.value && tasksList.size == 2 && currentTaskToProcess!!.isTaxiTask) {
            showProgress = false
            ProgressDialog.show(activity)
        }
        // Carries the access token, status, job id, optional reason, current coordinates and the
        // fixed version tag "v2".
        val params = CommonParams.Builder().add(
            "access_token", Dependencies.getAccessToken(
                activity
            )
        ).add("job_status", intendedStatus).add("job_id", jobId)
            .add("reason", reason).add(
                "lat",
                LocationUtils.getLATITUDE(activity)
            ).add("version", "v2").add(
                "lng",
                LocationUtils.getLONGITUDE(activity)
            ).build().map
        val apiInterface = RestClient.getApiInterface(activity)
        val call = apiInterface.changeJobStatus(params)
        call.enqueue(
            ChangeTaskStatusCallback(
                this,
                currentTaskToProcess,
                intendedStatus,
                activity,
                showProgress,
                true
            )
        )
    }

    /**
     * Handles the status-change response. It always flags a home refresh on the host activity and
     * then reloads the task list for the task's parent job.
     */
    private inner class ChangeTaskStatusCallback(
        private val adapter: NewTasksAdapter,
        private val task: NewTask?,
        private val intendedStatus: Int,
        activity: Activity?,
        showProgress: Boolean,
        showToast: Boolean
    ) : ResponseResolver<CommonResponse>(activity, showProgress, showToast) {

        override fun success(commonResponse: CommonResponse) {
            (adapter.activity as NewTaskActivity).setRefreshHome(
                "home_refresh_new_task_on_change_status", true
            )

            // For a deleted task, the progress dialog is dismissed, the list reloads without
            // progress, and the server message is shown in a snackbar.
            if (Codes.StatusCode.get(commonResponse.status) == Codes.StatusCode.TASK_DELETED) {
                ProgressDialog.dismiss()
                (activity as NewTaskActivity).refreshTaskList(
                    task!!.parentJobID,
                    task.just_now, 100, false
                )
                Utils.snackBar(adapter.activity, commonResponse.message, 0)
            } else {
                var isToShowProgress = true
                // No reload progress for an accepted taxi task in a two-item list, matching the
                // dialog changeTaskStatus already opened.
                if (intendedStatus == Constants.TaskStatus.ACCEPTED.value && adapter.tasksList.size == 2 && task!!.isTaxiTask) {
                    isToShowProgress = false
                }
                (activity as NewTaskActivity).refreshTaskList(
                    task!!.parentJobID,
                    task.just_now, 100, isToShowProgress
                )
            }
        }

        /**
         * Failures are only logged; the list is neither reloaded nor changed.
         */
        override fun failure(error: APIError) {
            Log.e("FAILURE", "" + error.getStatusCode() + "\t" + error.message)
        }
    }

    /**
     * When the task's next negative status is CANCELED, a text dialog asks for a reason. Submit
     * sends the status with the text stored under "message", and discard sends nothing. Any other
     * status is sent at once without a reason.
     */
    private fun checkForReason(index: Int, currentTaskToProcess: NewTask?) {
        val status = tasksList[index]?.nextNegativeStatusNotification ?: 0
        if (status == Constants.TaskStatus.CANCELED.value) {
            TextInputDialog.Builder(activity)
                .hint(Restring.getString(activity,R.string.add_a_reason_text))
                .positiveButton(Restring.getString(activity,R.string.submit))
                .negativeButton(Restring.getString(activity,R.string.discard_text))
                .listener(object : TextInputDialog.Listener {
                    override fun performPositiveAction(requestCode: Int, backpack: Bundle?) {
                        ProgressDialog.dismiss()
                        changeTaskStatus(
                            tasksList[index]?.parentJobID ?: 0,
                            status,
                            backpack?.getString("message"),
                            index,
                            currentTaskToProcess
                        )
                    }

                    override fun performNegativeAction(requestCode: Int, backpack: Bundle?) {}
                }).build().show()
        } else {
            ProgressDialog.dismiss()
            changeTaskStatus(
                tasksList[index]?.parentJobID ?: 0,
                status,
                null,
                index,
                currentTaskToProcess
            )
        }
    }

    /**
     * Returns true when pending cached entries were synced ahead of the request.
     */
    private fun isCachingRequired(intendedStatus: Int, isFrom: Boolean, reason: String?): Boolean {
        // Sync runs only when caching is enabled, the device is online and Realm reports pending
        // entries; otherwise nothing is sent and false is returned.
        if (AppManager.getInstance().isCachingEnable(activity)
            && NetworkUtils.isDeviceOnline(activity) && RealmOperations.isPending(
                activity
            )
        ) {
            RealmOperations.syncPendingTask(activity, isFrom, reason)
            return true
        }
        return false
    }

    /**
     * Pickups always show distance, and appointments and mobile-workforce tasks never do. Any
     * other type shows it only when it is found in a newTaskData group that contains no pickup.
     * For example, a delivery grouped with a pickup hides distance, and a task found in no group
     * also hides it.
     */
    private fun isShowDistance(currentTask: NewTask?, taskType: Constants.TaskType?): Boolean {
        if (taskType == Constants.TaskType.PICK_UP) {
            return true
        } else{
            if (taskType == Constants.TaskType.APPOINTMENT || taskType == Constants.TaskType.MOBILE_WORKFORCE){
                return false
            } else {
                val parentTaskArray: ArrayList<NewTask> =
                    getParentTaskList(currentTask)
                if (Utils.hasData(parentTaskArray)) {
                    var isPickupPresent = false
                    for (i in parentTaskArray.indices) {
                        val task: NewTask = parentTaskArray[i]
                        if (task.taskType == Constants.TaskType.PICK_UP) {
                            isPickupPresent = true
                            break
                        }
                    }
                    if (!isPickupPresent) {
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Returns every task of the first newTaskData group holding a task whose job_id matches
     * case-insensitively. The result is empty when there is no data or no match.
     */
    private fun getParentTaskList(currentTask: NewTask?): ArrayList<NewTask> {
        val parentList = ArrayList<NewTask>()
        if (Utils.hasData(newTaskData?.newTasks)) {
            newTaskData?.newTasks?.size?.let {
                for (i in 0 until it) {
                    val task = newTaskData?.newTasks?.get(i)
                    if (task != null) {
                        for (j in 0 until task.size) {
                            val t = task[j]
                            if (t.job_id.equals(currentTask?.job_id, ignoreCase = true)) {
                                parentList.addAll(task)
                                return parentList
                            }
                        }
                    }
                }
            }
        }
        return parentList
    }

    /**
     * Cancels all countdowns, swaps in the new list and grouped data, and notifies the view. When
     * the new list is empty and the host is a NewTaskActivity, it asks the host to go back.
     */
    fun refreshDataAdapterSet(
        recyclerView: RecyclerView,
        tasksList: ArrayList<NewTask?>,
        newTaskData: NewTaskData?
    ) {
        clearCounterTimers()
        this.tasksList.clear()
        this.tasksList.addAll(tasksList)
        this.newTaskData = newTaskData
        // Notifying while RecyclerView computes layout throws IllegalStateException. During layout
        // or scrolling the scroll is stopped; as the data is already replaced, the notify is sent
        // at once, and posted one second later only while a layout is being computed.
        if (recyclerView.isComputingLayout || recyclerView.scrollState == RecyclerView.SCROLL_STATE_DRAGGING || recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
            recyclerView.stopScroll()
            if (recyclerView.isComputingLayout) recyclerView.postDelayed(Runnable { notifyDataSetChanged() }, 1000) else notifyDataSetChanged()
        } else {
            // Outside layout and scrolling, the notify is routed through runOnUiThread so it runs
            // on the main thread.
            activity.runOnUiThread(this::notifyDataSetChanged)
        }
        if (Utils.isEmpty(tasksList)) {
            if (activity is NewTaskActivity)
                activity.performBackAction()
        }
    }

    /**
     * Cancels every timer in the shared AppManager map and empties it. The map is shared, so this
     * also stops timers started by other adapter instances.
     */
    fun clearCounterTimers() {
        if (AppManager.getInstance().timerList != null) {
            for (hashMap in AppManager.getInstance().timerList) {
                hashMap.value.cancel()
            }
            AppManager.getInstance().timerList.clear()
        }
    }
}
