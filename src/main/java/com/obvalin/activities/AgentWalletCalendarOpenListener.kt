/*
 * Shows AgentWalletActivity's calendar for an open animation. The container and calendar become
 * visible as the animation starts, so the 550 ms fade-in and the animation itself can be seen. The
 * "open_calendar" event is logged only when the animation ends.
 */
package com.obvalin.activities

import android.animation.Animator
import android.view.View

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.appdata.AppManager

class AgentWalletCalendarOpenListener internal constructor(private val activity: AgentWalletActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        activity.calendarContainer.visibility = View.VISIBLE
        activity.calendarView.visibility = View.VISIBLE
        YoYo.with(Techniques.FadeIn).duration(550).playOn(activity.calendarView)
    }

    override fun onAnimationCancel(animation: Animator) {
        // no-op
    }

    override fun onAnimationEnd(animation: Animator) {
        AppManager.getInstance().logFirebaseEvent("open_calendar")
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no-op
    }
}
