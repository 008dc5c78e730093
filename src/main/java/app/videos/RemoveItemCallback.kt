package app.videos

import app.dialogs.MessageDialog
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RemoveItemCallback(val adapter: VideoListAdapter, val position: Int, val item: VideoItem) : (MessageDialog) -> Unit {

    override fun invoke(it: MessageDialog) {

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
