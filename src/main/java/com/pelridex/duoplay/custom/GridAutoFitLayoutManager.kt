/*
 * Sets the grid's span count to the space along its layout axis, minus padding, divided by a fixed
 * column width, and recomputes it only when the size changes or a relayout is pending, before
 * GridLayoutManager lays out the children.
 */
package com.pelridex.duoplay.custom

import android.content.Context
import android.util.TypedValue

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

class GridAutoFitLayoutManager(context: Context, columnWidth: Int) : GridLayoutManager(context, 1) {

    private var lastWidth = 0
    private var lastHeight = 0
    /**
     * Starts true, so the first layout with a nonzero size always sets the span count.
     */
    private var needsRelayout = true
    // Falls back to 48dp when no positive width is given
    private var columnWidth: Int = columnWidth.takeIf { it > 0 }
        ?: TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 48f, context.resources.displayMetrics
        ).toInt()

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {

        val width = width
        val height = height
        // Skips the update while the view has no size yet. E.g. width 1080, no padding and
        // columnWidth 300 give 1080 / 300 = 3 columns.
        if (columnWidth > 0 && width > 0 && height > 0 && (needsRelayout || lastWidth != width || lastHeight != height)) {
            // Space left along the layout axis after both paddings, split into columns
            val cols = if (orientation == VERTICAL) (width - paddingRight - paddingLeft) / columnWidth
            else (height - paddingTop - paddingBottom) / columnWidth
            // Keeps one span when the column is wider than the available space, since a span count
            // of 0 is not allowed.
            spanCount = cols.coerceAtLeast(1)
            needsRelayout = false
        }
        lastWidth = width
        lastHeight = height
        super.onLayoutChildren(recycler, state)
    }

}
