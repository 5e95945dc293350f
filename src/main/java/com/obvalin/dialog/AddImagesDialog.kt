/*
 * Shows a list of image URLs in a full-screen dialog, with a title above a ViewPager. Builder
 * fills the private fields and build() assembles the dialog, so show() works only on an instance
 * returned by build(). Each page is a plain ImageView loaded through PicassoUtils.
 */
package com.obvalin.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.obvalin.utility.PicassoUtils
import com.obvalin.utility.Utils

/** Full-screen pager over the images, opened at position. */
class AddImagesDialog private constructor(private val activity: Activity) {
    private var images = ArrayList<String>()
    private var title: String? = null
    private var position = 0
    /**
     * Assigned in init(), which build() always calls.
     */
    private lateinit var dialog: Dialog

    class Builder(activity: Activity) {
        private val viewer = AddImagesDialog(activity)
        fun images(images: ArrayList<String>) = apply { viewer.images = images }
        fun title(title: String) = apply { viewer.title = title }
        fun position(position: Int) = apply { viewer.position = position }
        fun build() = viewer.init()
    }

    private fun init(): AddImagesDialog {
        dialog = Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
        val root = LinearLayout(activity)
        root.orientation = LinearLayout.VERTICAL
        val tvTitle = TextView(activity)
        tvTitle.text = Utils.assign(title)
        tvTitle.setTextColor(Color.WHITE)
        val pad = Utils.dpToPx(activity, 16f)
        tvTitle.setPadding(pad, pad, pad, pad)
        val pager = ViewPager(activity)
        pager.adapter = object : PagerAdapter() {
            override fun getCount() = images.size
            // Pages are keyed by the ImageView itself, because instantiateItem returns the view it
            // adds.
            override fun isViewFromObject(view: View, any: Any) = view === any
            override fun instantiateItem(container: ViewGroup, index: Int): Any {
                val image = ImageView(activity)
                PicassoUtils.loadRoundedImage(images[index], image)
                container.addView(image)
                return image
            }

            override fun destroyItem(container: ViewGroup, index: Int, any: Any) = container.removeView(any as View)
        }
        // Set after the adapter, because ViewPager ignores a current item while it has no adapter.
        pager.currentItem = position
        root.addView(tvTitle)
        // Zero height with weight 1 lets the pager fill the space under the title.
        root.addView(pager, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        dialog.setContentView(root)
        return this
    }

    fun show() {
        // Nothing is shown once the activity is finishing.
        if (!activity.isFinishing) dialog.show()
    }
}
