/*
 * Hides AgentWalletActivity's calendar while a close animation plays. The calendar view starts
 * fading out when the animation starts. When the animation ends, both the container and the
 * calendar are removed from the layout and a "close_calendar" event is logged.
 */
package com.obvalin.activities

import android.animation.Animator
import android.view.View

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.obvalin.appdata.AppManager

class AgentWalletCalendarCloseListener internal constructor(private val activity: AgentWalletActivity) : Animator.AnimatorListener {

    override fun onAnimationStart(animation: Animator) {
        // The 350 ms fade runs alongside the animation this listener is attached to.
        YoYo.with(Techniques.FadeOut).duration(350).playOn(activity.calendarView)
    }

    override fun onAnimationCancel(animation: Animator) {
        // no-op
    }

    override fun onAnimationEnd(animation: Animator) {
        // The views are set to GONE only at the end, so they stay on screen while they animate
        // out.
        activity.calendarContainer.visibility = View.GONE
        activity.calendarView.visibility = View.GONE
        AppManager.getInstance().logFirebaseEvent("close_calendar")
    }

    override fun onAnimationRepeat(animation: Animator) {
        // no-op
    }
}
