/*
 * Attaches a lambda click handler to the menu item with itemId.
 */
package app.ui

import android.view.Menu
import android.view.MenuItem

fun Menu.setItemClickListener(itemId: Int, callback: (MenuItem) -> Unit) {
    findItem(itemId).setOnMenuItemClickListener(CallbackMenuItemListener(callback))
}
