/*
 * Loads the agent's tasks for today and the count of pending new tasks every time the screen
 * resumes or the list is pulled down, sending both requests together from refresh.
 * HomeDayTasksResolver passes the parsed day to showTasks. showTasks keeps the server's groups, so
 * getParentTaskList can find a task's linked tasks, and gives the adapter one flat list. A failure
 * reaches showTasksError instead. HomeNewTaskCountResolver sends the count to the view that
 * newTaskCountView exposes. Tapping that count opens the new-task screen for a result, and the
 * options menu opens the other screens, each given the stored fleet info.
 */
package com.obvalin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.obvalin.activities.AgentIncentivesActivity
import com.obvalin.activities.AgentWalletActivity
import com.obvalin.activities.EarningsActivity
import com.obvalin.activities.NewTaskActivity
import com.obvalin.activities.PayTmDetailsActivity
import com.obvalin.activities.StripeActivity
import com.obvalin.activities.TaxiActivity
import com.obvalin.adapter.TasksAsListAdapter
import com.obvalin.appdata.Dependencies
import com.obvalin.model.FleetInfo
import com.obvalin.model.FullDayTaskData
import com.obvalin.model.Task
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The agent's tasks of the day, the new-task count and the menu of the screens nothing else opens.
 */
class HomeActivity : BaseActivity(), View.OnClickListener {

    class Filter(val keyword: String?, val taskSorting: Int)

    var filter: Filter? = null
    // The day's tasks as the server groups them (linked tasks share a group).
    private val taskGroups = ArrayList<List<Task>>()
    private lateinit var adapter: TasksAsListAdapter
    private lateinit var tvNewTaskCount: TextView
    private lateinit var srlTasks: SwipeRefreshLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        tvNewTaskCount = findViewById(R.id.tvNewTaskCount)
        srlTasks = findViewById(R.id.srlTasks)
        // Pull-to-refresh runs the same refresh as onResume; only showTasks or showTasksError
        // stops the spinner, so the count request never ends it.
        srlTasks.setOnRefreshListener { refresh() }
        val rvTasks = findViewById<RecyclerView>(R.id.rvTasks)
        rvTasks.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled only by showTasks.
        adapter = TasksAsListAdapter(this, ArrayList(), false)
        rvTasks.adapter = adapter
        Utils.setOnClickListener(this, tvNewTaskCount)
    }

    override fun onResume() {
        super.onResume()
        // Runs on the first start and on each return, including the return from the new-task
        // screen, so accepted tasks show without a manual pull.
        refresh()
    }

    fun refresh() {
        val api = RestClient.getApiInterface(this)
        // The two requests are independent, and their replies can arrive in either order.
        api.viewTaskViaDate(dayTaskParams(this)).enqueue(HomeDayTasksResolver(this))
        api.getNewTaskCount(CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).build().map)
            .enqueue(HomeNewTaskCountResolver(this))
    }

    fun showTasks(data: FullDayTaskData) {
        srlTasks.isRefreshing = false
        // Clearing first keeps a repeated refresh from doubling the groups.
        taskGroups.clear()
        // Routed groups come before the rest, and a null part is skipped; routed [[A, B]] and data
        // [[C]] give the adapter A, B, C.
        data.routed_tasks?.let { taskGroups.addAll(it) }
        data.data?.let { taskGroups.addAll(it) }
        adapter.refreshAdapterDataSet(ArrayList(taskGroups.flatten()), false)
    }

    /**
     * Returns a copy of the first group that holds a task with the same job_id, compared ignoring
     * case, or an empty list when none does, as happens before the first reply.
     */
    fun getParentTaskList(task: Task): ArrayList<Task> {
        for (group in taskGroups) {
            if (group.any { it.job_id.equals(task.job_id, ignoreCase = true) }) return ArrayList(group)
        }
        return ArrayList()
    }

    override fun onClick(v: View) {
        when (v.id) {
            // The request code lets onActivityResult tell this return apart from others.
            R.id.tvNewTaskCount -> startActivityForResult(Intent(this, NewTaskActivity::class.java), NEW_TASK_REQUEST)
        }
    }

    /** A single accepted taxi task comes back from the new-task screen and opens the taxi screen. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The task is read under its class name and is null when there is no result data or no
        // such extra.
        val task = data?.getParcelableExtra<Task>(Task::class.java.name)
        if (requestCode == NEW_TASK_REQUEST && resultCode == RESULT_OK && task != null) {
            val bundle = Bundle()
            bundle.putParcelable(Task::class.java.name, task)
            // The taxi screen is opened for a result with its own request code, 552.
            Transition.transitForResult(this, TaxiActivity::class.java, 552, bundle)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_home, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // For an item not in the list, the return inside when leaves the function, so screen is
        // always one of the five listed screens.
        val screen = when (item.itemId) {
            R.id.menuEarnings -> EarningsActivity::class.java
            R.id.menuWallet -> AgentWalletActivity::class.java
            R.id.menuIncentives -> AgentIncentivesActivity::class.java
            R.id.menuBankAccount -> StripeActivity::class.java
            R.id.menuPayTm -> PayTmDetailsActivity::class.java
            else -> return super.onOptionsItemSelected(item)
        }
        // Each of these screens gets the stored fleet info under the FleetInfo class name.
        startActivity(Intent(this, screen).putExtra(FleetInfo::class.java.name, Dependencies.getFleetInfo(this)))
        return true
    }

    companion object {
        private const val NEW_TASK_REQUEST = 516

        @JvmStatic
        fun newTaskCountView(activity: HomeActivity): TextView = activity.tvNewTaskCount

        @JvmStatic
        fun showTasksError(activity: HomeActivity, message: String) {
            // Stops the pull spinner as well, so a failed load does not leave it spinning.
            activity.srlTasks.isRefreshing = false
            Utils.snackBar(activity, message)
        }

        /** The request for the agent's tasks of today. */
        @JvmStatic
        fun dayTaskParams(ctx: Context): Map<String, String> = CommonParams.Builder()
            .add("access_token", Dependencies.getAccessToken(ctx))
            .add("date", SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
            .build().map
    }
}
