package com.obvalin.activities

import android.os.Bundle
import com.obvalin.R
import com.obvalin.model.Task
import com.obvalin.structure.BaseActivity

/** Shows the taxi task it is opened with (the Task extra). */
class TaxiActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_taxi)
        TaskDetailsActivity.showTask(this, intent.getParcelableExtra<Task>(Task::class.java.name)!!)
    }
}
