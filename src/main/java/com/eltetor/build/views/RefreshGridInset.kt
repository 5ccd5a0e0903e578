package com.eltetor.build.views

/**
 * Grid spacing of the inspection board grids; same rules as MediaGridInset.
 */
class RefreshGridInset(spanCount: Int, spacing: Int, includeEdge: Boolean, rowSpacing: Boolean) :
    MediaGridInset(spanCount, spacing, includeEdge, rowSpacing)
