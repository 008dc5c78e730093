package app.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.links.VideoLink
import app.util.toHttps

class OpenChooserAction(
    val context: Context,
    val onDone: () -> Unit,
    val item: VideoLink,
    val title: String
) : () -> Unit {

    override fun invoke() {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(item.url.toHttps()), "video/*")
        intent.putExtra("title", title)
        intent.putExtra("secure_uri", true)
        context.startActivity(Intent.createChooser(intent, "Reproducir en"))
        // Runs once the chooser has been started, not after playback, and is skipped if
        // startActivity throws.
        onDone()
    }
}
