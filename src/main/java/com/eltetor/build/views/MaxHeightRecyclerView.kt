/*
 * Caps how tall the list may grow by rewriting the height spec before RecyclerView's own
 * measuring.
 */
package com.eltetor.build.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView
import com.eltetor.build.utils.ScreenUtils

/**
 * RecyclerView that grows with its content up to 300dp.
 */
class MaxHeightRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    private val maxHeight = ScreenUtils.dip2px(context, 300f)

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // An unspecified parent gets the 300dp cap; otherwise the smaller of cap and parent
        // applies, e.g. 200dp. AT_MOST lets short content stay smaller.
        val size = if (MeasureSpec.getMode(heightSpec) == MeasureSpec.UNSPECIFIED) maxHeight
        else minOf(maxHeight, MeasureSpec.getSize(heightSpec))
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST))
    }
}
