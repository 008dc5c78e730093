/*
 * Lets a lambda choose each grid position's span, and passes the grid manager to it as well.
 */
package app.ui

import androidx.recyclerview.widget.GridLayoutManager

class FunctionSpanSizeLookup(
    val spanSize: (GridLayoutManager, Int) -> Int,
    val manager: GridLayoutManager
) : GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int = spanSize(manager, position)
}
