package com.obvalin.activities

import android.animation.Animator
import android.view.View

import com.obvalin.appdata.AppManager
import com.obvalin.utility.Utils

/**
 * One class handles both opening and closing the filter, chosen by isShow.
 */
class AgentWalletFilterAnimationListener internal constructor(private val activity: AgentWalletActivity, private val isShow: Boolean) : Animator.AnimatorListener {

    /**
     * The layout becomes visible at start, so it is on screen while it animates in. Focus and
     * keyboard are requested only when opening.
     */
    override fun onAnimationStart(animation: Animator) {
        if (isShow) {
            activity.filterLayout.visibility = View.VISIBLE
            activity.searchEditText.requestFocus()
            Utils.showSoftKeyboard(activity, activity.searchEditText)
        }
    }

    /**
     * When closing, the layout is hidden only after the animation, so it stays visible while it
     * animates out.
     */
    override fun onAnimationEnd(animator: Animator) {
        if (!isShow) {
            AppManager.getInstance().logFirebaseEvent("close_filter")
            activity.filterLayout.visibility = View.GONE
            activity.searchEditText.clearFocus()
            activity.resetFilter()
            Utils.hideSoftKeyboard(activity, activity.searchEditText)
        }
    }

    override fun onAnimationCancel(animation: Animator) {
        // no-op
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no-op
    }
}
