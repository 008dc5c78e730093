/*
 * Opens the video link in one chosen app's viewer as video/mp4, then reports completion through
 * onDone.
 */
package app.details

import android.content.Intent
import android.net.Uri
import app.extract.VideoLink
import app.host.Host
import app.util.toHttps

/**
 * Hands the link to an installed download app.
 */
class PackageInstallAction(
    private val host: Host,
    private val packageName: String,
    private val onDone: () -> Unit,
    private val entry: VideoLink,
) : () -> Unit {
    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(entry.url.toHttps()), "video/mp4")
        intent.setPackage(packageName)
        host.activity.startActivity(intent)
        // Runs only if startActivity returned without throwing.
        onDone()
    }
}
