/*
 * A two-page PagerAdapter whose pages are plain TextViews built from the current IncentiveData.
 * Calling notifyDataSetChanged(data) swaps in a new report. Because getItemPosition answers
 * POSITION_NONE, the ViewPager then destroys every page and instantiates it again with the new
 * values.
 */
package com.obvalin.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.viewpager.widget.PagerAdapter

import com.obvalin.R
import com.obvalin.appdata.Restring
import com.obvalin.model.incentive.IncentiveData

/** One tab per part of the incentive report: the amount and the per-task amount. */
class IncentiveTabAdapter(private val activity: Activity, fragmentManager: FragmentManager) : PagerAdapter() {
    private val titles = intArrayOf(R.string.amount, R.string.per_task_amount)
    private var data = IncentiveData()

    /**
     * Replace the data first and notify after, so the rebuilt pages read the new report.
     */
    fun notifyDataSetChanged(data: IncentiveData) {
        this.data = data
        notifyDataSetChanged()
    }

    override fun getCount() = titles.size

    override fun getPageTitle(position: Int): CharSequence = Restring.getString(activity, titles[position])

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val tvPage = TextView(activity)
        // Page 0 shows amount and page 1 shows perTaskAmount, each after the currency. A null
        // currency adds nothing, so currency "$" with amount 12 gives "$12".
        tvPage.text = "${data.currency ?: ""}${if (position == 0) data.amount else data.perTaskAmount}"
        container.addView(tvPage)
        return tvPage
    }

    override fun destroyItem(container: ViewGroup, position: Int, item: Any) = container.removeView(item as View)

    /**
     * Each page's key object is its own view, so identity equality is the match.
     */
    override fun isViewFromObject(view: View, item: Any) = view === item

    // Pages are rebuilt for each new report.
    override fun getItemPosition(item: Any) = PagerAdapter.POSITION_NONE
}
