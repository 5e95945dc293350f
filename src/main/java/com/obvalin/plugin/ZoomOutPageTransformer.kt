/*
 * ViewPager2 calls transformPage for each page as it scrolls, and the page is sized and faded from
 * its offset.
 */
package com.obvalin.plugin

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs
import kotlin.math.max

/** Pages beside the current one shrink and fade. */
class ZoomOutPageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        // Pages more than one page away from center are hidden.
        if (position < -1 || position > 1) {
            page.alpha = 0f
            return
        }
        val scale = max(MIN_SCALE, 1 - abs(position))
        val vertical = page.height * (1 - scale) / 2
        val horizontal = page.width * (1 - scale) / 2
        // The shift pulls the shrunken page back toward the center.
        page.translationX = if (position < 0) horizontal - vertical / 2 else -horizontal + vertical / 2
        page.scaleX = scale
        page.scaleY = scale
        // At position 0.1 the scale is 0.9, so alpha is 0.5 + 0.05 / 0.15 * 0.5, about 0.667; from
        // position 0.15 outward the scale stays at 0.85 and alpha at 0.5.
        page.alpha = MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA)
    }

    private companion object {
        const val MIN_SCALE = 0.85f
        const val MIN_ALPHA = 0.5f
    }
}
