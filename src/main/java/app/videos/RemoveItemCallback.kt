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
        // A position past the end means the list shrank since binding, so everything is redrawn
        // instead of removing a row.
        if (position >= newItems.size) {
            adapter.notifyDataSetChanged()
        } else {
            newItems.removeAt(position)

            adapter.submitList(newItems)
        }
    }
}
