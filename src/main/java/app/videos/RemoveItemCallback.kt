package app.videos

import com.afollestad.materialdialogs.MaterialDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoveItemCallback(val adapter: VideoListAdapter, val position: Int, val item: VideoItem) : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {

        // The file is deleted in the background, and the list is updated without waiting for the
        // delete to finish.
        GlobalScope.launch(Dispatchers.IO) {
            DeleteFileTask(item).invoke()
        }

        val newItems = ArrayList(adapter.currentList)
        // Rows below a removed one keep the position they were bound with, so the item is looked
        // up again. An item no longer listed means the list changed, so everything is redrawn
        // instead of removing a row.
        val position = newItems.indexOf(item)
        if (position < 0) {
            adapter.notifyDataSetChanged()
        } else {
            newItems.removeAt(position)

            adapter.submitList(newItems)
        }
    }
}
