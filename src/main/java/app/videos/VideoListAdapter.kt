/*
 * Lists video files with a thumbnail, name, size and duration; as a ListAdapter it diffs submitted
 * lists with VideoItem.DIFF_CALLBACK. Each bind loads the thumbnail through Glide and starts a
 * main-thread coroutine that reads the duration on the IO dispatcher, keeping its Job on the
 * holder. Row taps go to ClickHandler. The actions button opens the menu_videos popup, whose
 * choices are handled by VideoMenuClickListener.
 */
package app.videos

import android.content.Context
import android.media.MediaMetadataRetriever
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.details.ClickHandler
import app.ui.EmptyListProvider
import app.ui.PopupMenuClickListener
import com.bumptech.glide.Glide
import com.pelridex.duoplay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class VideoListAdapter(
    val context: Context,
    val onMoveFile: (VideoItem) -> Unit
) : ListAdapter<VideoItem, RecyclerView.ViewHolder>(VideoItem.DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_video, parent, false)
        return VideoViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as VideoViewHolder
        val item = getItem(position)

        Glide.with(context).asDrawable().load(item.uri).into(holder.thumbnail)

        holder.nameView.text = item.name
        // A reused row must not keep the previous video's duration.
        holder.durationView.text = ""
        // Stored on the holder so onViewRecycled can cancel a pending lookup before it writes into
        // a reused row.
        holder.loadJob = GlobalScope.launch(Dispatchers.Main) {
            // Read the video length off the main thread, then show it
            val millis = withContext(Dispatchers.IO) {
                val retriever = MediaMetadataRetriever()
                try {
                    retriever.setDataSource(context, item.uri)
                    // The duration metadata is milliseconds as text. A missing or non-numeric
                    // value gives null, and so does any failure opening the source.
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull()
                } catch (e: Exception) {
                    null
                } finally {
                    // Runs on success and on failure alike, so the retriever is always released.
                    retriever.release()
                }
            }
            if (millis != null) {
                // Whole seconds are formatted as elapsed time, for example 125000 ms becomes 125
                // s, shown as 02:05.
                holder.durationView.text = DateUtils.formatElapsedTime(millis / 1000)
            }
        }

        holder.nameView.text = item.name
        holder.sizeView.text = item.size
        holder.root.setOnClickListener(ClickHandler(this, item))

        holder.actionsView.setOnClickListener(
            PopupMenuClickListener(
                holder.actionsView,
                R.menu.menu_videos,
                true,
                EmptyListProvider,
                VideoMenuClickListener(this, item, position)
            )
        )
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        (holder as VideoViewHolder).loadJob?.cancel()
    }

    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: View = itemView.findViewById<LinearLayout>(R.id.root)
        val thumbnail: ImageView = itemView.findViewById(R.id.thumbnail)
        val nameView: TextView = itemView.findViewById(R.id.name)
        val sizeView: TextView = itemView.findViewById(R.id.size)
        val actionsView: View = itemView.findViewById<RelativeLayout>(R.id.actions)
        var loadJob: Job? = null
        val durationView: TextView = itemView.findViewById(R.id.duration)
    }
}
