/*
 * Binds a list of weekly earning tasks into rows that show time, job type, a coloured status, ids,
 * amount, distance and duration, and open a detail screen on tap. onCreateViewHolder inflates a
 * row and stores the parent's context, and onBindViewHolder fills the row's views. The dot and
 * connector views are set up to draw a timeline. Inside RelatedTaskActivity that timeline follows
 * list position. Elsewhere it follows each task's linking status. A tap passes the task as a
 * Parcelable to EarningDetailsActivity with a shared-element transition over four text views.
 */
package com.obvalin.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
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
import com.obvalin.R
import com.obvalin.activities.EarningDetailsActivity
import com.obvalin.activities.RelatedTaskActivity
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Constants
import com.obvalin.appdata.Restring
import com.obvalin.model.earnings.WeekTask
import com.obvalin.utility.Utils

class EarningAdapter(private val activity: Activity, private val tasksList: ArrayList<WeekTask>) : RecyclerView.Adapter<EarningAdapter.ViewHolder>() {
    /**
     * Null until the first onCreateViewHolder call stores the parent's context; the click handler
     * later builds its Intent from it.
     */
    private var context: Context? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        context = parent.context
        // Inflation goes through the activity's layout inflater service, and attachToRoot is false
        // so the RecyclerView attaches the row itself.
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = layoutInflater.inflate(R.layout.layout_earning_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: ViewHolder, position: Int) {
        val weekTask = tasksList[position]
        val job_type: String? = weekTask.job_type
        // Gives, for example, "10:30 - Delivery". A null job_type is concatenated as the text
        // "null".
        var timeAndtype = weekTask.time + " - " + job_type
        viewHolder.tvTaskTimeAndType.text = timeAndtype
        // Add invisible space after it.
        viewHolder.tvTaskTimeAndType.append("  ")
        // The status description is wrapped in a span so only that part takes the status colour,
        // and the time and type text before it keeps the view's own colour.
        viewHolder.tvTaskTimeAndType.append(getColoredString(Restring.getString(activity, weekTask.taskStatusDescription), ContextCompat.getColor(activity, weekTask.taskStatus.colorResourceId)))
        viewHolder.tvTaskId.text = Restring.getString(activity, R.string.id) + " " + weekTask.job_id
        // Visibility is set in both branches because holders are recycled, and a row hidden for an
        // empty order id could otherwise stay hidden for a later task that has one.
        if (!Utils.isEmpty(weekTask.order_id)) {
            viewHolder.tvOrderId.visibility = View.VISIBLE
            viewHolder.tvOrderId.text = Restring.getString(activity, R.string.order_ID) + ": " + weekTask.order_id
        } else
            viewHolder.tvOrderId.visibility = View.GONE
        viewHolder.tvMoneyEarned.text = weekTask.total
        viewHolder.tvtaskDistanceTime.text = weekTask.distance + " - " + weekTask.duration
        viewHolder.tvDate.text = weekTask.date
        viewHolder.vVerticalSeparator.setBackgroundResource(R.drawable.vertical_dotted_line)
        // For related tasks the timeline comes from position. With three items, position 0 gets
        // the filled dot, positions 1 and 2 get the outlined dot, and only position 2 hides the
        // connector below it.
        if (activity is RelatedTaskActivity) {
            viewHolder.vVerticalSeparator.visibility = if (position == tasksList.size - 1) View.GONE else View.VISIBLE
            viewHolder.imgDot.setBackgroundResource(if (position == 0) R.drawable.black_color_oval else R.drawable.white_oval_stroke)
            viewHolder.imgRightArrow.visibility = View.GONE
        } else {
            val linkedStatus = Constants.TASK_LINKING_STATUS.getLinkingStatusByValue(weekTask.linkedStatus)
            // Every branch sets the connector, dot, date, divider and upper connector, so a
            // recycled row never keeps state from the task it showed before.
            when (linkedStatus) {
                // A task with no chain stands alone: it has no connectors, and its date and the
                // divider below it are shown.
                Constants.TASK_LINKING_STATUS.ONLY_TASK -> {
                    viewHolder.vVerticalSeparator.visibility = View.GONE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                    viewHolder.vSeparatorAboveimgDot.visibility = View.GONE
                    viewHolder.tvDate.visibility = View.VISIBLE
                    viewHolder.vDivider.visibility = View.VISIBLE
                }

                // The closing task of a chain keeps only the connector above its dot. Its date is
                // hidden because the chain's first row already shows it, and the divider separates
                // it from the next entry.
                Constants.TASK_LINKING_STATUS.LAST_TASK -> {
                    viewHolder.vVerticalSeparator.visibility = View.GONE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                    viewHolder.tvDate.visibility = View.GONE
                    viewHolder.vDivider.visibility = View.VISIBLE
                    viewHolder.vSeparatorAboveimgDot.visibility = View.VISIBLE
                }

                // The opening task of a chain shows the date and the connector going down, and it
                // drops the divider so the next row joins it visually.
                Constants.TASK_LINKING_STATUS.FIRST_TASK -> {
                    viewHolder.vVerticalSeparator.visibility = View.VISIBLE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.black_color_oval)
                    viewHolder.tvDate.visibility = View.VISIBLE
                    viewHolder.vSeparatorAboveimgDot.visibility = View.GONE
                    viewHolder.vDivider.visibility = View.GONE
                }

                // Unknown or any other linking status: a task in the middle of a chain.
                else -> {
                    viewHolder.vVerticalSeparator.visibility = View.VISIBLE
                    viewHolder.imgDot.setBackgroundResource(R.drawable.white_oval_stroke)
                    viewHolder.tvDate.visibility = View.GONE
                    viewHolder.vDivider.visibility = View.GONE
                    viewHolder.vSeparatorAboveimgDot.visibility = View.VISIBLE
                }
            }
        }
        // The lambda captures the weekTask of this binding, so each click opens the task the row
        // showed when it was bound.
        viewHolder.rlTask.setOnClickListener {
            AppManager.getInstance().logFirebaseEvent("open_earning_details")
            val intentEarningDetails = Intent(context, EarningDetailsActivity::class.java)
            val bundleEarningDetails = Bundle()
            // The task is stored under its class name as the key, so the receiving screen has to
            // read it with the same key.
            bundleEarningDetails.putParcelable(WeekTask::class.java.name, weekTask)
            intentEarningDetails.putExtras(bundleEarningDetails)
            // These transition names pair each row view with a view on the detail screen. A name
            // with no match there gets no shared animation.
            val p1 = Pair.create<View, String>(viewHolder.tvTaskId, "taskId")
            val p2 = Pair.create<View, String>(viewHolder.tvTaskTimeAndType, "taskTypeAndTime")
            val p3 = Pair.create<View, String>(viewHolder.tvtaskDistanceTime, "distanceDuration")
            val p4 = Pair.create<View, String>(viewHolder.tvMoneyEarned, "moneyEarned")
            val options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, p1, p2, p3, p4)
            // The result comes back to the hosting activity with request code 507.
            activity.startActivityForResult(intentEarningDetails, 507, options.toBundle())
            Utils.hideSoftKeyboard(activity)
        }
    }

    override fun getItemCount(): Int {
        return tasksList.size
    }

    /**
     * colorId is a resolved colour int, as returned by ContextCompat.getColor, not a resource id.
     * The span covers the whole string.
     */
    private fun getColoredString(mString: String, colorId: Int): Spannable {
        val spannable: Spannable = SpannableString(mString)
        spannable.setSpan(ForegroundColorSpan(colorId), 0, spannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannable
    }

    /**
     * The row's views are looked up once per holder, so binding a recycled row does not search the
     * view tree again.
     */
    inner class ViewHolder(taskView: View) : RecyclerView.ViewHolder(taskView) {
        val imgRightArrow: ImageView = taskView.findViewById(R.id.imgRightArrow)
        val tvTaskId: TextView = taskView.findViewById(R.id.tvTaskId)
        val tvtaskDistanceTime: TextView = taskView.findViewById(R.id.tvtaskDistanceTime)
        val tvMoneyEarned: TextView = taskView.findViewById(R.id.tvMoneyEarned)
        val tvOrderId: TextView = taskView.findViewById(R.id.tvOrderId)
        val tvDate: TextView = taskView.findViewById(com.EZLOGISTICS.DELIVERER.R.id.tvDate)
        val tvTaskTimeAndType: TextView = taskView.findViewById(com.EZLOGISTICS.DELIVERER.R.id.tvTimeAndType)
        val vSeparatorAboveimgDot: View = taskView.findViewById(R.id.vSeparatorAboveimgDot)
        val vVerticalSeparator: View = taskView.findViewById(R.id.vSeparator)
        val imgDot: ImageView = taskView.findViewById(R.id.imgDotPickup)
        val rlTask: View = taskView.findViewById(R.id.rlTask)
        val vDivider: View = taskView.findViewById(R.id.vDivider)
    }
}
