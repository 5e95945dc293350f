/*
 * Shows the agent's incentive total for a window that ends now and starts numberOfDays earlier,
 * with the details split across tabs in a ViewPager. onCreate wires the pager to the tabs, works
 * out the date window and starts a single request. The request's success callback writes the total
 * into tvTotalIncentives and passes one IncentiveData record to the tab adapter, so the header and
 * the tabs always show the same record. Tapping llBack leaves the screen through Transition.exit.
 */
package com.obvalin.activities

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.obvalin.R
import com.obvalin.adapter.IncentiveTabAdapter
import com.obvalin.appdata.Dependencies
import com.obvalin.model.incentive.IncentiveData
import com.obvalin.model.incentive.IncentiveResponse
import com.obvalin.retrofit2.CommonParams
import com.obvalin.retrofit2.ResponseResolver
import com.obvalin.retrofit2.RestClient
import com.obvalin.retrofit2.model.APIError
import com.obvalin.structure.BaseActivity
import com.obvalin.utility.DateUtils
import com.obvalin.utility.Transition
import com.obvalin.utility.Utils

import java.util.Calendar

class AgentIncentivesActivity : BaseActivity(), View.OnClickListener {

    private lateinit var adapter: IncentiveTabAdapter
    private lateinit var tvTotalIncentives: TextView
    /**
     * Number of days subtracted from the current moment to get the start of the report window.
     */
    private val numberOfDays = 6

    override fun onCreate(inState: Bundle?) {
        super.onCreate(inState)
        setContentView(R.layout.activity_agent_incentives)
        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        val tabLayout = findViewById<TabLayout>(R.id.tabLayout)
        tvTotalIncentives = findViewById(R.id.tvTotalIncentives)
        val llBack = findViewById<LinearLayout>(com.EZLOGISTICS.DELIVERER.R.id.llBack)

        adapter = IncentiveTabAdapter(this, supportFragmentManager)
        viewPager.adapter = adapter
        tabLayout.setupWithViewPager(viewPager)
        val calendar = Calendar.getInstance()
        // endDate must be read before calendar.add, because add changes the same Calendar in
        // place. For example, if it is now 2 pm, the start is 2 pm six days earlier.
        val endDate = calendar.time
        calendar.add(Calendar.DATE, -numberOfDays)
        val startDate = calendar.time
        // Both bounds are sent as "yyyy-MM-dd HH:mm:ss" text, so the time of day is kept on each
        // end of the window.
        getIncentiveReport(DateUtils.getInstance().getFormattedDate(startDate,"yyyy-MM-dd HH:mm:ss"),DateUtils.getInstance().getFormattedDate(endDate,"yyyy-MM-dd HH:mm:ss"))
        Utils.setOnClickListener(this, llBack)
    }

    /**
     * Builds the request from the stored access token, the fleet id and the two date strings, then
     * handles the reply asynchronously in the resolver below.
     */
    fun getIncentiveReport(startDate: String, endDate: String) {
        val params = CommonParams.Builder()
                .add("access_token", Dependencies.getAccessToken(this))
                .add("start_date", startDate)
                .add("end_date", endDate)
                .add("fleet_id", Dependencies.getFleetInfo(this).fleet_id)
                .build()
        RestClient.getApiInterface(this).getIncentiveFleetReport(params.map)
                .enqueue(object : ResponseResolver<IncentiveResponse>(this, true, true) {
                    override fun success(response: IncentiveResponse?) {
                        // Only the first record of the list is used. When Utils.isEmpty reports
                        // the data as empty, a default IncentiveData is used instead, so the
                        // header and tabs are still refreshed.
                        val data = if(!Utils.isEmpty(response?.data)) response!!.data[0] else IncentiveData()
                        // The header shows the currency prefix followed by the sum of amount and
                        // perTaskAmount.
                        tvTotalIncentives.text = "${data.currency}${data.amount + data.perTaskAmount}"
                        adapter.notifyDataSetChanged(data)
                    }

                    override fun failure(error: APIError<*>) {
                    }
                })
    }

    override fun onClick(v: View) {
        when(v.id){
            com.EZLOGISTICS.DELIVERER.R.id.llBack -> Transition.exit(this)
        }
    }
}
