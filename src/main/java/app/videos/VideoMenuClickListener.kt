/*
 * Handles a video row's popup menu. Delete opens a confirmation dialog whose positive button runs
 * RemoveItemCallback. Move hands the item to the adapter's onMoveFile. Other menu ids do nothing.
 */
package app.videos

import android.view.MenuItem
import com.afollestad.materialdialogs.MaterialDialog
import com.pelridex.duoplay.R

class VideoMenuClickListener(val adapter: VideoListAdapter, val item: VideoItem, val position: Int) : (MenuItem) -> Unit {

    override fun invoke(menuItem: MenuItem) {
        when (menuItem.itemId) {
            R.id.action_delete -> {
                MaterialDialog(adapter.context)
                    .message(text = "¿Desea eliminar este archivo?")
                    .positiveButton(text = "eliminar", click = RemoveItemCallback(adapter, position, item))
                    .negativeButton(text = "cancelar")
                    .show()
            }
            R.id.action_move -> adapter.onMoveFile(item)
        }
    }
}
