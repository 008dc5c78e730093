/*
 * Runs once a permission request returns, and queues an MP4 download of one video link through the
 * system DownloadManager, naming the file after the given title. When storage write access is
 * granted and the service exists, it builds the request, picks a destination by Android version,
 * enqueues it and then runs onDone.
 */
package app.details

import android.Manifest
import android.app.DownloadManager
import android.net.Uri
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import app.host.DetailsHost
import app.media.VideoLink
import permissions.PermissionStatus
import app.util.toHttps
import java.text.Normalizer

internal class DownloadAction(
    private val host: DetailsHost,
    private val item: VideoLink,
    private val onDone: () -> Unit,
    private val title: String
) : (PermissionStatus) -> Unit {
    override fun invoke(perms: PermissionStatus) {
        // Nothing is queued unless perms.granted contains WRITE_EXTERNAL_STORAGE. In that case onDone is
        // not called either.
        if (perms.granted.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            val context = host.activity
            val service = ContextCompat.getSystemService(context, DownloadManager::class.java)
            // If the DownloadManager service is unavailable, nothing is queued and onDone is not
            // run.
            if (service != null) {
                val request = DownloadManager.Request(Uri.parse(item.url.toHttps()))
                request.setTitle(title)
                request.setDescription("Descargando...")
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                // Below Android Q the file goes to the shared public Downloads directory; from Q
                // on it goes to the app-specific external files directory under a Downloads
                // subfolder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    // NFD splits accented letters into a base letter plus a combining mark; then
                    // every character in the regex set, dots included, is removed, so the title
                    // "a.b: c?" becomes "ab c.mp4".
                    val fileTitle = Normalizer.normalize(title, Normalizer.Form.NFD)
                    request.setDestinationInExternalPublicDir(
                        Environment.DIRECTORY_DOWNLOADS,
                        fileTitle.replace(Regex("[?:\"*|/<>.]"), "") + ".mp4"
                    )
                } else {
                    val fileTitle = Normalizer.normalize(title, Normalizer.Form.NFD)
                    request.setDestinationInExternalFilesDir(
                        host.activity,
                        "Downloads",
                        fileTitle.replace(Regex("[?:\"*|/<>.]"), "") + ".mp4"
                    )
                }
                service.enqueue(request)
                onDone()
            }
        }
    }
}
