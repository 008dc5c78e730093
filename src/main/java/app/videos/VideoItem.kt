package app.videos

import android.net.Uri
import androidx.recyclerview.widget.DiffUtil

/**
 * A downloaded video file: its file name, its title (the name without extension), its file Uri and
 * its size as shown, e.g. "12.5 MB".
 */
data class VideoItem(val name: String, val uri: Uri, val size: String) {
    val title: String get() = name.substringBeforeLast('.')

    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<VideoItem>() {
            override fun areItemsTheSame(oldItem: VideoItem, newItem: VideoItem): Boolean = oldItem.uri == newItem.uri
            override fun areContentsTheSame(oldItem: VideoItem, newItem: VideoItem): Boolean = oldItem == newItem
        }
    }
}

// The same downloaded video, as the downloads' click handler names it.
typealias DownloadedVideo = VideoItem
