/*
 * Lists the .mp4 files in the download folder, sorted by name, and lets the user move one to a
 * place chosen through the system create-document picker.
 */
package com.pelridex.duoplay.ui.downloads

import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.text.format.Formatter
import android.view.View
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.net.toUri
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.videos.VideoItem
import app.videos.VideoListAdapter
import com.pelridex.duoplay.R
import java.io.File

/**
 * The videos that direct downloads saved: where DownloadAction puts them for this Android version.
 */
class DownloadsFragment : Fragment(R.layout.fragment_list) {

    /**
     * Lazy, because requireContext needs the fragment to be attached.
     */
    private val adapter by lazy { VideoListAdapter(requireContext(), ::onMoveFile) }
    /**
     * The item whose move is in progress; it is set before the picker opens and cleared when the
     * result arrives.
     */
    private var moving: VideoItem? = null

    // The user picks where the video goes; it is copied there and removed from the list.
    private val moveTo = registerForActivityResult(ActivityResultContracts.CreateDocument()) { target ->
        val item = moving ?: return@registerForActivityResult
        // A null target means the picker was cancelled, and the file stays in place.
        if (target != null) {
            requireContext().contentResolver.openOutputStream(target)?.use { out ->
                File(item.uri.path!!).inputStream().use { it.copyTo(out) }
            }
            // The Uri came from File.toUri, so its path is the file's own path.
            File(item.uri.path!!).delete()
            showVideos()
        }
        moving = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = view.findViewById<RecyclerView>(R.id.recycler)
        recyclerView.layoutManager = LinearLayoutManager(requireContext())
        recyclerView.adapter = adapter
        showVideos()
    }

    private fun showVideos() {
        // Below Android 10 the public Downloads folder is used; from 10 on, the app's external
        // "Downloads" directory is used, which can be null, and orEmpty then gives an empty list.
        val folder = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
        else requireContext().getExternalFilesDir("Downloads")
        val files = folder?.listFiles { file -> file.name.endsWith(".mp4") }.orEmpty().sortedBy { it.name }
        // Sizes are formatted for display, e.g. "12.5 MB".
        adapter.submitList(files.map { VideoItem(it.name, it.toUri(), Formatter.formatFileSize(requireContext(), it.length())) })
    }

    private fun onMoveFile(item: VideoItem) {
        moving = item
        // The file name is offered as the default name in the picker.
        moveTo.launch(item.name)
    }
}
