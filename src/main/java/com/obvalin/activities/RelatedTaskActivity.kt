/*
 * Lists the tasks passed in the extra through TasksAsListAdapter, which is told false for its last
 * argument, and opens TaskDetailsActivity for one of them by job id.
 */
package com.obvalin.activities

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.R
import com.obvalin.adapter.TasksAsListAdapter
import com.obvalin.model.Task
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition

/** The tasks linked to one task, in list order; started with them as an ArrayList<Task> extra keyed by Task's class name. */
class RelatedTaskActivity : BaseActivity() {

    private lateinit var tasks: ArrayList<Task>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_related_task)
        // A missing extra gives an empty list rather than a crash.
        tasks = intent.getParcelableArrayListExtra<Task>(Task::class.java.name) ?: ArrayList()
        val rvTasks = findViewById<RecyclerView>(R.id.rvTasks)
        rvTasks.layoutManager = LinearLayoutManager(this)
        // The adapter gets its own copy, so adding or removing items in its list does not change
        // tasks, which getParentTaskList returns.
        rvTasks.adapter = TasksAsListAdapter(this, ArrayList(tasks), false)
    }

    fun getParentTaskList(): ArrayList<Task> = tasks

    fun showTaskDetails(isEditable: Boolean, jobId: String) {
        val bundle = Bundle()
        bundle.putString("job_id", jobId)
        bundle.putBoolean("is_task_editable", isEditable)
        // is_task_editable false makes TaskDetailsActivity post its not-editable notice. 507 is
        // the request code for the result.
        Transition.transitForResult(this, TaskDetailsActivity::class.java, 507, bundle)
    }
}
