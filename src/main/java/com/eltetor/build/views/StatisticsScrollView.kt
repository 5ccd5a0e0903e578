package com.eltetor.build.views

import android.content.Context
import android.util.AttributeSet
import android.widget.HorizontalScrollView

/**
 * HorizontalScrollView that reports its scrolling to any number of listeners, so that
 * header, rows and footer of a statistics table scroll together.
 */
class StatisticsScrollView(context: Context, attrs: AttributeSet?) : HorizontalScrollView(context, attrs) {

    interface OnScrollChangedListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
    }

    /**
     * Listeners are held for the life of the view.
     */
    private val listeners = mutableListOf<OnScrollChangedListener>()

    fun addOnScrollChangedListener(l: OnScrollChangedListener) {
        listeners.add(l)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Called after super. A listener that scrolls another table to the x it already has ends
        // the chain, since an unchanged position fires no onScrollChanged.
        listeners.forEach { it.onScrollChanged(l, t, oldl, oldt) }
    }
}
