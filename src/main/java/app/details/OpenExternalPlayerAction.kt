/*
 * Opens a video link in one specific external app by sending an ACTION_VIEW intent with type
 * video/mp4 that is restricted to the provider package.
 */
package app.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import app.media.VideoLink
import app.util.toHttps
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

internal class OpenExternalPlayerAction(
    private val context: Context,
    private val onDone: () -> Unit,
    val item: VideoLink,
    val provider: String
) : () -> Unit {
    override fun invoke() {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(item.url.toHttps()), "video/mp4")
            intent.`package` = provider
            context.startActivity(intent)
        } catch (e: Exception) {
            // If launching throws, for example when that package is not installed, an error toast
            // is shown on the main thread.
            GlobalScope.launch(Dispatchers.Main) {
                ShowToastTask(context, "Error al iniciar app")
                    .invoke()
            }
        }
        // onDone runs whether or not the launch succeeded.
        onDone()
    }
}
