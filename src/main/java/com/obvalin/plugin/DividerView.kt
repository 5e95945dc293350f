/*
 * Draws a line centered along the view's longer side, light gray until setColor changes the paint
 * and redraws.
 */
package com.obvalin.plugin

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** A line along the view's longer side, as thick as its shorter side. */
class DividerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.LTGRAY }

    fun setColor(color: Int) {
        paint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat()
        val h = height.toFloat()
        paint.strokeWidth = minOf(w, h)
        // A 4x100 view draws from (2, 0) to (2, 100) with stroke 4; a square view takes the
        // vertical branch.
        if (h >= w) canvas.drawLine(w / 2, 0f, w / 2, h, paint) else canvas.drawLine(0f, h / 2, w, h / 2, paint)
    }
}
