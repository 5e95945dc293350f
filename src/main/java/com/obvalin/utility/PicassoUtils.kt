/*
 * Loads an image into an ImageView with rounded corners. The first load builds one Picasso
 * instance from the application context, and later loads reuse it. A path starting with "/" is
 * loaded as a File and anything else as a URL string. Every load goes through the Rounded
 * transformation, which redraws the bitmap onto a new one with clipped corners.
 */
package com.obvalin.utility

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.widget.ImageView
import com.squareup.picasso.Picasso
import com.squareup.picasso.Transformation
import java.io.File

object PicassoUtils {
    private var picasso: Picasso? = null

    /** url is a web address or a local file path. */
    fun loadRoundedImage(url: String?, imageView: ImageView) {
        // A null, empty or blank address returns at once and leaves the view as it is.
        if (Utils.isEmpty(url)) return
        // Built here: the library's own start-up provider is not merged into this app's manifest.
        val loader = picasso ?: Picasso.Builder(imageView.context.applicationContext).build().also { picasso = it }
        (if (url!!.startsWith("/")) loader.load(File(url)) else loader.load(url)).transform(Rounded).into(imageView)
    }

    private object Rounded : Transformation {
        override fun transform(source: Bitmap): Bitmap {
            val out = Bitmap.createBitmap(source.width, source.height, Bitmap.Config.ARGB_8888)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // CLAMP on both axes stretches edge pixels, but the rectangle covers exactly the
            // source size, so no edge is ever stretched.
            paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
            // The corner radius is a tenth of the shorter side: a 400x300 bitmap gets a 30-pixel
            // radius.
            val r = minOf(source.width, source.height) / 10f
            Canvas(out).drawRoundRect(0f, 0f, source.width.toFloat(), source.height.toFloat(), r, r, paint)
            // The input is recycled because a new bitmap is returned in its place; Picasso expects
            // a transformation that replaces its input to recycle it.
            source.recycle()
            return out
        }

        /**
         * Picasso uses this key to tell cached transformed results apart, so it must stay the same
         * for this single shape.
         */
        override fun key() = "rounded"
    }
}
