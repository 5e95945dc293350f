/*
 * Forwards every scroll change of this ScrollView to one registered listener, passing the view
 * with the new and old offsets; registering again replaces the listener.
 */
package com.obvalin.customview

import android.content.Context
import android.util.AttributeSet
import android.widget.ScrollView

class ScrollViewForCalender @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    private var listener: OnScrollChangedListener? = null

    interface OnScrollChangedListener {
        fun onScrollChanged(who: ScrollViewForCalender?, l: Int, t: Int, oldl: Int, oldt: Int)
    }

    fun setOnScrollChangedListener(listener: OnScrollChangedListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        // The base handling runs first, then the listener, if one is set.
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(this, l, t, oldl, oldt)
    }
}
