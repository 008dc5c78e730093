/*
 * On each click, inflates a fresh popup menu at the anchor, routes item clicks to onItemClicked,
 * hides the ids that hideItems returns at that moment, and optionally forces icons to show.
 */
package app.ui

import android.view.MenuItem
import android.view.View
import androidx.appcompat.view.menu.MenuBuilder
import androidx.appcompat.widget.PopupMenu
import app.tasks2.DelegatingTask

class PopupMenuClickListener(
    val anchor: View,
    val menuResId: Int,
    val forceIcons: Boolean,
    val hideItems: () -> Iterable<Int>,
    val onItemClicked: (MenuItem) -> Unit
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val context = anchor.context
        val popup = PopupMenu(context, anchor)
        val inflater = popup.menuInflater
        val menu = popup.menu
        inflater.inflate(menuResId, menu)
        popup.setOnMenuItemClickListener(DelegatingTask(onItemClicked))
        // This runs after inflation because findItem needs the inflated items.
        hideItems().forEach { menu.findItem(it).setVisible(false) }
        // Icons are forced only when the menu is a MenuBuilder.
        val realMenu = menu as? MenuBuilder
        realMenu?.setOptionalIconsVisible(forceIcons)
        popup.show()
    }
}
