/*
 * Loads the next page of earnings when the order list is scrolled down to its end. The activity's
 * fields hold the counts, the loading flag and the paging state, and the response resolver clears
 * them again.
 */
package com.obvalin.activities

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvalin.utility.Log

class EarningsScrollListener (private val activity: EarningsActivity, private val linearLayoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener(){

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {

        Log.v("...", "Last Item Wow !")
        //check for scroll down
        if (dy > 0) {
            activity.visibleItemCount = linearLayoutManager.childCount
            activity.totalItemCount = linearLayoutManager.itemCount
            activity.firstVisibleItem = linearLayoutManager.findFirstVisibleItemPosition()

            // For example, with 5 visible children, the first one at position 15 and 20 items in
            // all, 5 + 15 >= 20 starts a load. An offset of -1 stops any more loads.
            if (!activity.isLoading && activity.visibleItemCount + activity.firstVisibleItem >= activity.totalItemCount && activity.offset != -1) {
                activity.isLoading = true
                activity.llLoadMore.visibility = View.VISIBLE
                when {
                    // When offsetBy is 1 and temporaryWeekTask is not empty, that value is
                    // requested in place of nextDate.
                    activity.offsetBy == 1 && !activity.temporaryWeekTask.isEmpty() -> {
                        activity.requestShowEarnings(activity.temporaryWeekTask,activity.offsetBy,0)
                    }
                    else -> {
                        activity.requestShowEarnings(activity.nextDate,activity.offsetBy,0)
                    }
                }
            }
        }
    }
}
