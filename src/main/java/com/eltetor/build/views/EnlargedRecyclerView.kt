package com.eltetor.build.views

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

/**
 * RecyclerView that takes the full height of its content, for use inside a ScrollView.
 */
class EnlargedRecyclerView(context: Context, attrs: AttributeSet?) : RecyclerView(context, attrs) {

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        // Int.MAX_VALUE shr 2 is the largest size a MeasureSpec's 30 size bits hold. AT_MOST with
        // it lets the list take its full content height, ignoring the parent's height spec.
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST))
    }
}
