/*
 * Opens a chapter's first source directly, with no selection dialog and, unlike ItemClickHandler,
 * no ad shown first. It follows the same split: a source whose name contains "(Navegador)" opens
 * in EmbedBrowser, and any other source is resolved by LinkResolver on the host's lifecycle scope.
 */
package app.details

import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.catalog.Chapter
import app.host.DetailsHost
import app.util.toHttps
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.ui.downloads.EmbedBrowser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class OpenLinkAction(
    private val item: Chapter, private val host: DetailsHost,
    private val startCallback: () -> Unit,
    private val snackbarFactory: (String, Int) -> Snackbar
) : () -> Unit {
    override fun invoke() {
        // Only sources[0] is used; if the source list is empty, this indexing throws.
        val source = item.sources[0]
        if (source.name.contains("(Navegador)")) {
            val context = host.activity
            val url: String = source.link
            try {
                val browserIntent = Intent(context, EmbedBrowser::class.java)
                browserIntent.putExtra("url", url)
                context.startActivity(browserIntent)
                // startCallback is skipped when starting the browser fails; the exception is only
                // printed.
                startCallback()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            val title = item.describe()
            val image = item.image?.toHttps()
            val link = source.link
            host.owner.lifecycleScope.launch(Dispatchers.Main) {
                LinkResolver(snackbarFactory, link, host, title, image, startCallback)
                    .run()
            }
        }
    }
}
