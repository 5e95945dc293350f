/*
 * Drives a bar's growth animation by turning each integer frame of a ValueAnimator into the bar
 * view's height.
 */
package com.obvalin.activities

import android.animation.ValueAnimator
import android.view.View

class EarningsBarAnimatorListener(private val activity: EarningsActivity, private val barView: View) : ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(valueAnimator: ValueAnimator) {
        val value = valueAnimator.animatedValue as Int
        val layoutParams = this.barView.layoutParams
        layoutParams.height = value
        // The changed params are assigned back so that the view lays itself out again with the new
        // height.
        this.barView.layoutParams = layoutParams
    }
}
