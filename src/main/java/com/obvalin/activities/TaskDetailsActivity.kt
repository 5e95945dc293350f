/*
 * Shows one task's header and its custom fields, each drawn by a view chosen from its data_type.
 * Table fields open SubTaskActivity. The field that comes back replaces the task's field with the
 * same label, and the whole list is rebuilt. Audio views are tracked so their players are stopped
 * on every rebuild and when the activity is destroyed. The download button requests a link by job
 * id. onTaskDeleted shows the given message and closes the screen.
 */
package com.obvalin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.google.android.material.snackbar.Snackbar
import com.obvalin.R
import com.obvalin.appdata.AppManager
import com.obvalin.appdata.Dependencies
import com.obvalin.appdata.Restring
import com.obvalin.customview.CustomFieldAudioView
import com.obvalin.customview.CustomFieldCheckBox
import com.obvalin.customview.CustomFieldConditionalView
import com.obvalin.customview.TaskDeletedListener
import com.obvalin.model.CustomField
import com.obvalin.model.Task
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.RestClient
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

/**
 * One task (the Task extra, else AppManager's current task) with its custom fields. A task that may
 * not be edited yet (sequential fleets) gets ShowSnackRunnable's notice.
 */
class TaskDetailsActivity : BaseActivity(), View.OnClickListener, TaskDeletedListener {

    var snackbar: Snackbar? = null
    /**
     * Always the AppManager singleton.
     */
    val taskNameProvider: AppManager get() = AppManager.getInstance()
    lateinit var snackbarParent: View
    lateinit var authToken: String
    lateinit var task: Task
    private lateinit var llCustomFields: LinearLayout
    /**
     * The audio views of the list currently shown. They are kept so their players can be stopped
     * before a rebuild and in onDestroy.
     */
    private val audioViews = ArrayList<CustomFieldAudioView>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_details)
        task = intent.getParcelableExtra<Task>(Task::class.java.name) ?: AppManager.getInstance().currentTask
        authToken = Dependencies.getAccessToken(this)
        snackbarParent = findViewById(R.id.llTaskDetails)
        showTask(this, task)
        llCustomFields = findViewById(R.id.llCustomFields)
        showCustomFields()
        Utils.setOnClickListener(this, findViewById<View>(R.id.btnDownload))
        // The default is editable, so only an explicit false shows the notice. The runnable is
        // posted on the view, so it runs later on the main thread rather than inside onCreate.
        if (!intent.getBooleanExtra("is_task_editable", true)) snackbarParent.post(ShowSnackRunnable(this))
    }

    private fun showCustomFields() {
        llCustomFields.removeAllViews()
        // Players of the discarded views are stopped, or they would keep playing after their views
        // are gone.
        audioViews.forEach { it.stopAudioPlayer(false) }
        audioViews.clear()
        // With no fields or no custom_field list, the method returns after clearing and leaves an
        // empty section.
        for (field in task.fields?.custom_field ?: return) {
            // checkbox, conditional and audio get their own views, and table gets a label that
            // opens openTable. Any other type shows "label: data", with Utils.assign applied to
            // the data.
            llCustomFields.addView(when (field.data_type) {
                "checkbox" -> CustomFieldCheckBox(this, task, field).view
                "conditional" -> CustomFieldConditionalView(this, task, field).view
                "audio" -> CustomFieldAudioView(this, task, field).also { audioViews.add(it) }.view
                "table" -> TextView(this).apply {
                    text = field.getLabelName(this@TaskDetailsActivity)
                    setOnClickListener { openTable(field) }
                }
                else -> TextView(this).apply { text = field.getLabelName(this@TaskDetailsActivity) + ": " + Utils.assign(field.data) }
            })
        }
    }

    private fun openTable(field: CustomField) {
        val bundle = Bundle()
        bundle.putParcelable(CustomField::class.java.name, field)
        bundle.putParcelable(Task::class.java.name, task)
        // The edited field comes back to onActivityResult under TABLE_REQUEST.
        Transition.transitForResult(this, SubTaskActivity::class.java, TABLE_REQUEST, bundle)
    }

    /** The table screen hands back its field; it replaces the one with the same label. */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val field = data?.getParcelableExtra<CustomField>(CustomField::class.java.name)
        if (requestCode == TABLE_REQUEST && resultCode == RESULT_OK && field != null) {
            val fields = task.fields?.custom_field ?: return
            // Matched by label. When no field matches, the returned field is dropped, but the list
            // is still rebuilt.
            val index = fields.indexOfFirst { it.label == field.label }
            if (index >= 0) fields[index] = field
            showCustomFields()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Asks for the task's download link by job id, and DownloadResponseResolver handles
            // the reply.
            R.id.btnDownload -> RestClient.getApiInterface(this).getDownloadLink(CommonParams.Builder()
                .add("access_token", authToken).add("job_id", task.job_id).build().map)
                .enqueue(DownloadResponseResolver(this, this, true, true))
        }
    }

    override fun onTaskDeleted(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show()
        finish()
    }

    override fun onDestroy() {
        // Stops any playing audio before the activity goes away.
        audioViews.forEach { it.stopAudioPlayer(false) }
        super.onDestroy()
    }

    companion object {
        private const val TABLE_REQUEST = 530

        /** Fills tvTimeAndType and tvAddress as the task list shows them. */
        fun showTask(activity: Activity, task: Task) {
            // Time, " - ", type, two spaces, status text, " - ", job id, so a task might read
            // "10:00 - Pickup  Started - 123".
            activity.findViewById<TextView>(R.id.tvTimeAndType).text = task.getTimeOfTask(activity) + " - " +
                task.getTaskTypeText(activity) + "  " + Restring.getString(activity, task.taskStatusDescription) + " - " + task.job_id
            // The customer name and a comma come before the address only when the name is not
            // empty.
            activity.findViewById<TextView>(R.id.tvAddress).text =
                if (task.customerName.isEmpty()) task.jobAddress else task.customerName + ", " + task.jobAddress
        }
    }
}
