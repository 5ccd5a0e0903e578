package com.eltetor.build.views

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Grid spacing: spacing between columns (and at the outer edges when includeEdge);
 * rowSpacing also spaces the rows (and the top and bottom edges when includeEdge).
 */
open class MediaGridInset(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean,
    private val rowSpacing: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // NO_POSITION (-1) while an item is being removed leaves the offsets unchanged.
        if (position < 0) return
        // Assumes every item spans one column.
        val column = position % spanCount
        if (includeEdge) {
            // spanCount 3, spacing 30 gives left/right 30/10, 20/20, 10/30. Gaps and edges are all
            // 30, and each column loses 40px, so widths stay equal.
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
        } else {
            // spanCount 3, spacing 30 gives 0/20, 10/10, 20/0. Gaps are 30, and each column loses
            // 20px.
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
        }
        if (rowSpacing) {
            if (includeEdge) {
                // Only the first row gets a top edge; every row's bottom supplies the gap below
                // it.
                if (position < spanCount) outRect.top = spacing
                outRect.bottom = spacing
            } else if (position >= spanCount) {
                outRect.top = spacing
            }
        }
    }
}
