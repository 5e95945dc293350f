/*
 * Shows one task from the earnings list, passed under the WeekTask class name. The !! makes a
 * missing extra throw while the screen is being created. The labels come from Restring, and every
 * other value is written as plain text through text().
 */
package com.obvalin.activities

import android.os.Bundle
import android.widget.TextView
import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.model.earnings.WeekTask
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Utils

class EarningDetailsActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_earning_details)
        val task = intent.getParcelableExtra<WeekTask>(WeekTask::class.java.name)!!
        text(R.id.tvTaskId, Restring.getString(this, R.string.id) + " " + task.job_id)
        // Time and job type come first, then the status text, which Restring looks up from the
        // task's status description resource.
        text(R.id.tvTimeAndType, "${task.time} - ${task.job_type}  " + Restring.getString(this, task.taskStatusDescription))
        // An empty order id leaves the line blank instead of a label with nothing after it.
        text(R.id.tvOrderId, if (Utils.isEmpty(task.order_id)) "" else Restring.getString(this, R.string.order_ID) + ": " + task.order_id)
        text(R.id.tvMoneyEarned, "${task.total}")
        text(R.id.tvDistanceDuration, "${task.distance} - ${task.duration}")
        text(R.id.tvDate, "${task.date}")
    }

    private fun text(id: Int, value: String) {
        findViewById<TextView>(id).text = value
    }
}
