/*
 * Adapts a lambda to a menu click listener; returning false leaves the click unconsumed.
 */
package app.ui

import android.view.MenuItem

class CallbackMenuItemListener(val callback: (MenuItem) -> Unit): MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        callback(item)
        return false
    }
}
