/*
 * View helpers called from Java as statics: drawables on a TextView's four sides from resource
 * ids, showing one view, hiding several with GONE, and padding given in dp that is converted to
 * pixels.
 */
package com.obvalin.utility

import android.view.View
import android.widget.TextView
import kotlin.math.roundToInt

object ViewUtils {
    @JvmStatic
    fun setCompoundDrawables(left: Int, top: Int, right: Int, bottom: Int, textView: TextView) =
        textView.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom)

    @JvmStatic
    fun show(view: View) {
        view.visibility = View.VISIBLE
    }

    @JvmStatic
    fun hide(vararg views: View) = views.forEach { it.visibility = View.GONE }

    /** Padding in dp. */
    @JvmStatic
    fun setPadding(view: View, left: Int, top: Int, right: Int, bottom: Int) {
        // Each side is multiplied by the density and rounded: 5 dp at density 1.5 is 7.5, which
        // becomes 8 pixels.
        val d = view.resources.displayMetrics.density
        view.setPadding((left * d).roundToInt(), (top * d).roundToInt(), (right * d).roundToInt(), (bottom * d).roundToInt())
    }
}
