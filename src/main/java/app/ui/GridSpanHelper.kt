/*
 * Sets a GridLayoutManager's span count to the number of itemWidthDp-wide items that fit across
 * the screen; other layout managers are left untouched.
 */
package app.ui

import android.util.DisplayMetrics
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.pelridex.duoplay.CustomApplication

fun RecyclerView.setGridSpan(itemWidthDp: Int = 115, minSpan: Int = 1) {
    val manager = layoutManager
    if (manager is GridLayoutManager) {
        val layoutManager = manager
        val context = CustomApplication.getAppContext()
        val displayMetrics: DisplayMetrics = context.resources.displayMetrics
        // For example, 1080 px at density 3 is 360 dp, and 360 / 115 truncates to 3 spans, never
        // below minSpan.
        layoutManager.spanCount = ((displayMetrics.widthPixels / displayMetrics.density / itemWidthDp).toInt().coerceAtLeast(minSpan))
        setLayoutManager(layoutManager)
    }
}
