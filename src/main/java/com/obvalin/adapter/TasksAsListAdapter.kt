/*
 * Binds a list of Task objects into RecyclerView rows that show time, type, status, job id and
 * address, and draws a timeline of dots and separators whose shape depends on each task's linking
 * status, any active search or sort filter, and route numbers. refreshAdapterDataSet replaces the
 * contents of the shared tasksList in place and redraws, and onBindViewHolder reads from it. The
 * hosting activity (HomeActivity or RelatedTaskActivity) supplies the filter and the parent-task
 * lists. Delivery rows whose parent pickups are still open are disabled and overlaid. A click
 * shows details inside RelatedTaskActivity, opens TaskDetailsActivity (request 507), or, for an
 * incomplete task whose vertical is 1, opens TaxiActivity (request 552).
 */
package com.obvalin.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.app.ActivityOptionsCompat
import androidx.core.content.ContextCompat
import androidx.core.util.Pair
import androidx.recyclerview.widget.RecyclerView

import com.obvalin.HomeActivity
import com.obvalin.R
import com.obvalin.activities.RelatedTaskActivity
import com.obvalin.activities.TaskDetailsActivity
import com.obvalin.activities.TaxiActivity
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.model.Task
import com.obvalin.plugin.DividerView
import com.obvalin.utility.Log
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

import java.util.Locale

/**
 * tasksList is the caller's list object and is mutated in place. isHistoryScreen hides the
 * more-task text and is forwarded to the details screen as isFromHistory.
 */
class TasksAsListAdapter(private val activity: Activity, val tasksList: ArrayList<Task>, private var isHistoryScreen: Boolean) : RecyclerView.Adapter<TasksAsListAdapter.ViewHolder>() {
    /**
     * Set from the parent in onCreateViewHolder. Binding and click code dereference it with !!, so
     * it relies on RecyclerView creating a holder before any bind.
     */
    private var context: Context? = null

    companion object {
        private val TAG = TasksAsListAdapter::class.java.name
    }

    /**
     * Copies the elements into the existing list rather than swapping the reference, so the object
     * shared since construction keeps seeing current data. notifyDataSetChanged then rebinds every
     * row.
     */
    fun refreshAdapterDataSet(tasksList: ArrayList<Task>, isHistoryScreen: Boolean) {
        this.isHistoryScreen = isHistoryScreen
        this.tasksList.clear()
        this.tasksList.addAll(tasksList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val taskView = (activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE) as LayoutInflater).inflate(R.layout.layout_task_item, parent, false)
        return ViewHolder(taskView)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val task = tasksList[position]

        // Pickup and delivery rows show "time - type". Every other type shows only the time.
        if (task.taskType == Constants.TaskType.DELIVERY || task.taskType == Constants.TaskType.PICK_UP) {
            viewHolder.tvTaskTimeAndType.text = task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity)

            try {
                // Tile colours apply only when the fleet config provides them. A colour string
                // that Color.parseColor rejects throws, and the catch swallows it, leaving the
                // plain text from above.
                if (AppManager.getInstance().fleetInfo?.appTaskTileColor != null) {
                    val coloredString = task.getTimeOfTask(activity) + " - " + task.getTaskTypeText(activity)
                    val ss = SpannableString(coloredString)
                    val color: Int
                    if (task.taskType == Constants.TaskType.PICK_UP) {
                        viewHolder.rlTask.setBackgroundColor(Color.parseColor(AppManager.getInstance().fleetInfo!!.appTaskTileColor.pickupTileColor))
                        color = Color.parseColor(AppManager.getInstance().fleetInfo!!.appTaskTileColor.pickupTextColor)
                        // The span starts after the "time - " prefix, so only the type word is
                        // tinted. For a time of "10:30", the prefix "10:30 - " is 8 characters and
                        // the span covers 8 to the end.
                        ss.setSpan(ForegroundColorSpan(color), (task.getTimeOfTask(activity) + " - ").length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    } else {
                        viewHolder.rlTask.setBackgroundColor(Color.parseColor(AppManager.getInstance().fleetInfo!!.appTaskTileColor.deliveryTileColor))
                        color = Color.parseColor(AppManager.getInstance().fleetInfo!!.appTaskTileColor.deliveryTextColor)
                        ss.setSpan(ForegroundColorSpan(color), (task.getTimeOfTask(activity) + " - ").length, ss.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                    }
                    viewHolder.tvTaskTimeAndType.text = ss
                }
            } catch (ignored: Exception) {
            }

        } else {
            viewHolder.tvTaskTimeAndType.text = task.getTimeOfTask(activity)
        }
        viewHolder.tvTaskTimeAndType.append("  ")
        // The status description is tinted across its whole length with the colour resource of the
        // task status.
        viewHolder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity, task.taskStatusDescription), ContextCompat.getColor(activity, task.taskStatus.colorResourceId)))
        viewHolder.tvTaskTimeAndType.append(" - " + task.job_id)
        Log.i("tvTaskTimeAndType", "==" + task.getTimeOfTask(activity))
        // Newlines are stripped from the address. The customer name is prefixed with ", " only
        // when it is non-empty.
        if (task.customerName.isEmpty()) {
            viewHolder.tvTaskAddress.text = task.jobAddress.replace("""\n""".toRegex(), "")
        } else {
            viewHolder.tvTaskAddress.text = task.customerName + ", " + task.jobAddress.replace("""\n""".toRegex(), "")
        }

        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line)

        // Only HomeActivity supplies a filter. On any other host the linked-timeline branch below
        // is always used.
        val filter = if (activity is HomeActivity) activity.filter else null
        // Reset on every bind because holders are reused. It is shown again only for routed tasks
        // with a nonzero routeNumber.
        viewHolder.tvRoutedTask.visibility = View.GONE

        // An active keyword or non-default sort draws every row as standalone: no connecting
        // lines, a solid dot, the divider, and no more-task text.
        if (filter != null && (!Utils.isEmpty(filter.keyword) || filter.taskSorting != Constants.TaskSortingFilter.DEFAULT.code)) {
            viewHolder.vVerticalSeparator.visibility = View.GONE
            viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
            viewHolder.vSeparatorAboveDot.visibility = View.GONE
            viewHolder.vDivider.visibility = View.VISIBLE
            viewHolder.tvMoreTask.visibility = View.GONE
        } else {
            // -1 on history or related-task screens keeps the more-task text hidden, because it is
            // only shown when the count is above 0.
            val moreTaskCount = if (!isHistoryScreen && activity !is RelatedTaskActivity) task.moreTaskCount else -1
            // Builds "N <text>", with the task_en word replaced by the fleet's task name and a
            // plural suffix when N > 1. For example, 3 gets the suffix and 1 does not. fleetInfo
            // must be non-null here.
            val taskString = String.format("%d %s", moreTaskCount, activity.getString(R.string.more_task_on_other_date).replace(activity.getString(R.string.task_en), AppManager.getInstance().fleetInfo!!.getTaskName(activity) + if (moreTaskCount > 1) Restring.getString(activity, R.string.s_word_without_bracket) else ""))
            val taskLinkingStatus = task.linkedStatus
            // FIRST draws a line below a solid dot. ONLY draws no lines. LAST draws a line above a
            // hollow dot. Any other status is a middle task, with lines on both sides of a hollow
            // dot.
            when (Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(taskLinkingStatus)) {
                Constants.TASK_LINKING_STATUS.FIRST_TASK -> {
                    viewHolder.vVerticalSeparator.visibility = View.VISIBLE
                    viewHolder.vSeparatorAboveDot.visibility = View.GONE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                    viewHolder.vDivider.visibility = View.GONE
                    viewHolder.tvMoreTask.visibility = View.GONE
                }
                Constants.TASK_LINKING_STATUS.ONLY_TASK -> {
                    viewHolder.vVerticalSeparator.visibility = View.GONE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                    viewHolder.vSeparatorAboveDot.visibility = View.GONE
                    viewHolder.vDivider.visibility = View.VISIBLE
                    viewHolder.tvMoreTask.visibility = if (moreTaskCount > 0) View.VISIBLE else View.GONE
                    viewHolder.tvMoreTask.text = taskString
                }
                Constants.TASK_LINKING_STATUS.LAST_TASK -> {
                    viewHolder.vVerticalSeparator.visibility = View.GONE
                    viewHolder.vSeparatorAboveDot.visibility = View.VISIBLE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                    viewHolder.vDivider.visibility = View.VISIBLE
                    viewHolder.tvMoreTask.visibility = if (moreTaskCount > 0) View.VISIBLE else View.GONE
                    viewHolder.tvMoreTask.text = taskString
                }
                else -> {
                    viewHolder.vVerticalSeparator.visibility = View.VISIBLE
                    viewHolder.vSeparatorAboveDot.visibility = View.VISIBLE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                    viewHolder.vDivider.visibility = View.GONE
                    viewHolder.tvMoreTask.visibility = View.GONE
                }
            }
        }


        // Route colours come from R.array.multipleRoutesColor. routeNumber indexes it directly as
        // routeNumber - 1, so the array must hold at least routeNumber entries.
        if (task.isRoutedTask && !task.getIsFilterEnabled()) {
            var userRouteId = 0
            if (task.routeNumber != 0) {
                userRouteId = task.routeNumber - 1
                val text = Restring.getString(context, R.string.route) + " " + task.route_id
                viewHolder.tvRoutedTask.text = text
                viewHolder.tvRoutedTask.setTextColor(Color.parseColor(context!!.resources.getStringArray(R.array.multipleRoutesColor)[userRouteId]))
                viewHolder.tvRoutedTask.visibility = View.VISIBLE
                // The route label takes the place of the line above the dot.
                viewHolder.vSeparatorAboveDot.visibility = View.GONE
            }

            // Parent route index wraps every 10. parentRouteNumber 13 gives 12, then 12 % 10 = 2.
            // parentRouteNumber 5 gives 4. parentRouteNumber 0 gives -1, which the check below
            // skips, leaving the previous colours.
            userRouteId = if (task.parentRouteNumber - 1 > 9) (task.parentRouteNumber - 1) % 10 else task.parentRouteNumber - 1
            if (userRouteId >= 0) {
                viewHolder.vVerticalSeparator.setColor(Color.parseColor(context!!.resources.getStringArray(R.array.multipleRoutesColor)[userRouteId]))
                viewHolder.vSeparatorAboveDot.setColor(Color.parseColor(context!!.resources.getStringArray(R.array.multipleRoutesColor)[userRouteId]))
            }

            // The last task of a route has no line continuing below it.
            if (task.getIsLastRouteTask()) {
                viewHolder.vVerticalSeparator.visibility = View.GONE
            }
            // A task with exactly one related job at index 0 gets a solid dot, even if the linking
            // status chose a hollow one.
            if (task.getRelated_job_count() == 1) {
                val relatedJobsIndex: Int? = task.getRelated_job_indexes()[0]
                if (relatedJobsIndex == 0) {
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                }
            }

        } else {
            // Non-routed rows get the neutral black_10 colour so that route colours from a
            // previously bound task do not persist.
            viewHolder.vVerticalSeparator.setColor(context!!.resources.getColor(R.color.black_10))
            viewHolder.vSeparatorAboveDot.setColor(context!!.resources.getColor(R.color.black_10))
        }

        // A delivery with delivery disabled stays locked while any parent pickup is open. A parent
        // pickup that is not completed on its own object is looked up by job_id (case-insensitive)
        // in this adapter's list, and that copy's completion decides. A parent that is absent from
        // tasksList does not block. Other hosts give an empty parent list, so the row stays
        // enabled.
        if (task.isDeliveryDisable && task.taskType == Constants.TaskType.DELIVERY) {
            var parentJobList = ArrayList<Task>()
            if (activity is HomeActivity) {
                parentJobList.addAll(activity.getParentTaskList(task))
            } else if (activity is RelatedTaskActivity) {
                parentJobList = activity.getParentTaskList()
            }
            var isCompleted = true
            for (i in parentJobList.indices) {
                val parentTask = parentJobList[i]
                if (parentTask.taskType == Constants.TaskType.PICK_UP && !parentTask.isCompleted) {
                    for (j in tasksList.indices) {
                        if (tasksList[j].job_id.equals(parentTask.job_id, ignoreCase = true)) {
                            if (!tasksList[j].isCompleted) {
                                isCompleted = false
                            }
                            break
                        }
                    }
                }

                if (!isCompleted)
                    break

            }
            // A disabled rlTask ignores clicks, and the overlay shows the locked state. Both
            // branches set both values because holders are reused.
            if (!isCompleted) {
                viewHolder.rlTask.isEnabled = false
                viewHolder.vOverlay.visibility = View.VISIBLE
            } else {
                viewHolder.rlTask.isEnabled = true
                viewHolder.vOverlay.visibility = View.GONE
            }
        } else {
            viewHolder.rlTask.isEnabled = true
            viewHolder.vOverlay.visibility = View.GONE
        }

        viewHolder.rlTask.setOnClickListener {
            if (Utils.isClickable()) {
                // Tasks without fields cannot be opened. English builds the message from three
                // strings around the fleet's task name, lowercased in the app language locale.
                // Other languages use a single string.
                if (task.fields == null) {
                    var message: String
                    if (AppManager.getInstance().isEnglishLanguage(activity)) {
                        message = Restring.getString(activity, R.string.this_text)
                        message += " " + AppManager.getInstance().getTaskName(activity).toLowerCase(Locale(AppManager.getInstance().getLanguage(activity))) + " " + Restring.getString(activity, R.string.has_insufficient_data)
                    } else {
                        message = Restring.getString(activity, R.string.insufficient_data)
                    }
                    Utils.snackBar(activity, message, 0)
                    return@setOnClickListener
                }

                // The related-task screen shows the details itself; otherwise open the task details screen, or the taxi screen for an open vertical-1 task
                if (activity is RelatedTaskActivity) {
                    val parentList = activity.getParentTaskList()
                    var isEditable = true
                    val fleetInfo = AppManager.getInstance().fleetInfo
                    if (fleetInfo != null && fleetInfo.isSequentialTask) {
                        isEditable = isTaskEditable(task, parentList)
                    }
                    AppManager.getInstance().currentTask = task
                    (activity).showTaskDetails(isEditable, task.job_id)
                    return@setOnClickListener
                }

                // Completed tasks and any task whose vertical is not 1 open the details screen.
                // This path casts the host to HomeActivity, so it assumes that host.
                if (task.isCompleted || task.vertical != 1) {
                    var isTaskInProgress = false
                    // True if any task in this list is STARTED or ARRIVED, not only the clicked
                    // one.
                    for (tempTask in tasksList) {
                        if (tempTask.taskStatus == Constants.TaskStatus.STARTED || tempTask.taskStatus == Constants.TaskStatus.ARRIVED) {
                            isTaskInProgress = true
                            break
                        }
                    }
                    val filter = (activity as HomeActivity).filter
                    AppManager.getInstance().logFirebaseEvent("task_list_task_card")
                    val taskDetailIntent = Intent(context, TaskDetailsActivity::class.java)
                    // Sort codes 1 and 2 count as an available filter for the details screen.
                    val isFilterAvailable = filter != null && (filter.taskSorting == 1 || filter.taskSorting == 2)
                    val bundle = Bundle()
                    bundle.putBoolean("is_task_in_progress", isTaskInProgress)
                    bundle.putBoolean("is_filter_available", isFilterAvailable)
                    bundle.putBoolean("isFromHistory", isHistoryScreen)
                    bundle.putString("job_id", task.job_id)
                    val parentTaskList = activity.getParentTaskList(task)
                    val fleetInfo = AppManager.getInstance().fleetInfo
                    // is_task_editable is added only for sequential fleets. Otherwise the key is
                    // absent from the bundle.
                    if (fleetInfo != null && fleetInfo.isSequentialTask) {
                        bundle.putBoolean("is_task_editable", isTaskEditable(task, parentTaskList))
                    }
                    AppManager.getInstance().currentTask = task
                    taskDetailIntent.putExtras(bundle)
                    // The shared-element names "address" and "taskTypeAndTime" let the details
                    // screen animate views that carry the same transition names.
                    val p1 = Pair.create<View, String>(viewHolder.tvTaskAddress, "address")
                    val p2 = Pair.create<View, String>(viewHolder.tvTaskTimeAndType, "taskTypeAndTime")
                    val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2)
                    // The result returns to the host's onActivityResult with request code 507.
                    activity.startActivityForResult(taskDetailIntent, 507, options.toBundle())
                } else {
                    // The taxi screen opens only when the fleet status check passes. Otherwise a
                    // snackbar is shown and the listener returns before the keyboard is hidden.
                    if (AppManager.getInstance().getFleetStatus(activity)) {
                        val bundle = Bundle()
                        bundle.putParcelable(Task::class.java.name, task)
                        Transition.transitForResult(activity, TaxiActivity::class.java, 552, bundle)
                    } else {
                        Utils.snackBar(activity, Restring.getString(activity, R.string.switch_to_on_duty), 2)
                        return@setOnClickListener
                    }
                }
                // Reached only after the details or taxi screen was launched, because every other
                // path returns early.
                Utils.hideSoftKeyboard(activity)
            }
        }
    }

    /**
     * Example: with a list of [D1 done, D2 open, D3 open], D2 is editable and D3 is not, since D2
     * is the first open delivery. Pickups and other types are compared only with non-delivery
     * tasks. If the list has no open task of the same kind, the result stays false.
     */
    private fun isTaskEditable(currentJob: Task, jobList: ArrayList<Task>?): Boolean {
        // Routed tasks and empty lists are always editable; otherwise only the first incomplete task of the same kind is
        var isJobEditable = true
        if (!(currentJob.isRoutedTask || jobList == null || jobList.isEmpty())) {
            isJobEditable = false
            if (currentJob.taskType == Constants.TaskType.DELIVERY) {
                for (tempTask in jobList) {
                    if (tempTask.taskType == Constants.TaskType.DELIVERY && !tempTask.isCompleted) {
                        isJobEditable = tempTask.job_id.equals(currentJob.job_id, ignoreCase = true)
                        break
                    }
                }
            } else {
                for (tempTask in jobList) {
                    if (tempTask.taskType != Constants.TaskType.DELIVERY && !tempTask.isCompleted) {
                        isJobEditable = tempTask.job_id.equals(currentJob.job_id, ignoreCase = true)
                        break
                    }
                }
            }
        }
        return isJobEditable
    }

    override fun getItemCount(): Int {
        return tasksList.size
    }

    /**
     * colorId is an already resolved colour int, not a resource id. The span covers the whole
     * string.
     */
    private fun getColoredString(mString: String, colorId: Int): Spannable {
        val spn = SpannableString(mString)
        spn.setSpan(ForegroundColorSpan(colorId), 0, spn.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spn
    }

    /**
     * Views are looked up once per inflated row and reused across binds, so each bind must set
     * every visibility and colour it depends on.
     */
    inner class ViewHolder(taskView: View) : RecyclerView.ViewHolder(taskView) {
        val imgRightArrow: ImageView = taskView.findViewById(R.id.imgRightArrow)
        val imgDot: ImageView = taskView.findViewById(R.id.imgDotPickup)
        val tvTaskTimeAndType: TextView = taskView.findViewById(R.id.tvTimeAndType)
        val tvTaskAddress: TextView = taskView.findViewById(R.id.tvAddress)
        var tvMoreTask: TextView = taskView.findViewById(R.id.tvMoreTask)
        val vVerticalSeparator: DividerView = taskView.findViewById(R.id.vSeparator)
        val vSeparatorAboveDot: DividerView = taskView.findViewById(R.id.vSeparatorAboveDot)
        val rlTask: View = taskView.findViewById(R.id.rlTask)
        val vDivider: View = taskView.findViewById(R.id.vDivider)
        val vOverlay: View = taskView.findViewById(R.id.vOverlay)
        val tvRoutedTask: TextView = taskView.findViewById(R.id.tvRoutedTask)

    }
}
