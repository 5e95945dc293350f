/*
 * Loads the agent's pending tasks through fetchNewTasks, with NewTaskResponseResolver handling the
 * reply. updateTaskList flattens newTaskData's groups into the adapter's list, with header rows
 * before them. setRefreshHome adds to the result returned to the home screen and counts accepted
 * jobs. Back presses go through performBackAction: after any accept it first requests today's
 * tasks once, through FullDayTaskResponseResolver, and does not close the screen itself. The
 * adapter's countdown timers are cleared when the screen is destroyed.
 */
package com.obvalin.activities

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.HomeActivity
import com.obvalin.R
import com.obvalin.adapter.NewTasksAdapter
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.model.NewTask
import com.obvalin.model.NewTaskData
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity

/** The agent's pending task requests. */
class NewTaskActivity : BaseActivity() {

    lateinit var newTaskData: NewTaskData
    var taskCount = 0
    var taskLoading = false
    private lateinit var rvNewTasks: RecyclerView
    private lateinit var adapter: NewTasksAdapter
    private val result = Intent()
    private var acceptedCount = 0
    private var dayTasksChecked = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_task)
        rvNewTasks = findViewById(R.id.rvNewTasks)
        rvNewTasks.layoutManager = LinearLayoutManager(this)
        adapter = NewTasksAdapter(this, ArrayList(), null)
        rvNewTasks.adapter = adapter
        // The first load asks with width 100 and shows progress.
        fetchNewTasks(width = 100, performProgress = true)
    }

    fun createAppManager(): AppManager = AppManager.getInstance()

    fun fetchNewTasks(latestFare: String? = null, latestCurrency: String? = null, width: Int, performProgress: Boolean) {
        // No request is sent while the screen is closing.
        if (isFinishing) return
        val params = CommonParams.Builder().add("access_token", Dependencies.getAccessToken(this)).add("width", width)
            .add("latest_fare", latestFare).add("latest_currency", latestCurrency).build().map
        RestClient.getApiInterface(this).getNewTasks(params)
            .enqueue(NewTaskResponseResolver(this, this, performProgress, false))
    }

    /** The newest group comes under the "just now" header, the older ones under "earlier today". */
    fun updateTaskList() {
        val list = ArrayList<NewTask?>()
        newTaskData.newTasks?.forEachIndexed { i, group ->
            if (i < 2) list.add(NewTask().apply { isDummyTask = true })
            list.addAll(group)
        }
        adapter.refreshDataAdapterSet(rvNewTasks, list, newTaskData)
    }

    fun refreshTaskList(parentJobID: Int, justNow: Any?, width: Int, performProgress: Boolean) {
        // Loads the whole list again with only the given width and progress setting.
        fetchNewTasks(width = width, performProgress = performProgress)
    }

    /** Flags the result for the home screen; quantity counts the accepted jobs. */
    fun setRefreshHome(key: String, refresh: Boolean, quantity: Int = 0) {
        // The count adds up across calls, and the one result intent collects every key, so earlier
        // flags stay set.
        acceptedCount += quantity
        result.putExtra(key, refresh)
        setResult(RESULT_OK, result)
    }

    /** After an accept the day's tasks decide (FullDayTaskResponseResolver) whether a taxi task goes back. */
    fun performBackAction() {
        // dayTasksChecked makes the check run only once; any back press after that closes the
        // screen even if the reply has not arrived.
        if (acceptedCount > 0 && !dayTasksChecked) {
            dayTasksChecked = true
            taskLoading = true
            RestClient.getApiInterface(this).viewTaskViaDate(HomeActivity.dayTaskParams(this))
                .enqueue(FullDayTaskResponseResolver(this, this, true, false))
            return
        }
        // With no accepted jobs the screen closes at once.
        finish()
    }

    /**
     * The system back button takes the same path as the screen's own back action.
     */
    override fun onBackPressed() = performBackAction()

    override fun onDestroy() {
        // The adapter's countdown timers are stopped before the screen is destroyed.
        adapter.clearCounterTimers()
        super.onDestroy()
    }
}
