/*
 * When the app bar has scrolled through its whole range while the activity's task list is empty,
 * this expands the bar again, so an empty list cannot leave the header collapsed.
 */
package com.obvalin.activities

import com.google.android.material.appbar.AppBarLayout
import com.obvalin.utility.Log

class EarningsAppBarOffsetListener(private val activity: EarningsActivity) : AppBarLayout.OnOffsetChangedListener{
    override fun onOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
        Log.e("onOffsetChanged: ", "" + Math.abs(verticalOffset))
        if (Math.abs(verticalOffset) - appBarLayout!!.totalScrollRange == 0 && activity.weekTasks != null && activity.weekTasks.isEmpty())
            appBarLayout.setExpanded(true)
    }
}
