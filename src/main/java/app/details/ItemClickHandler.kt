/*
 * Handles a pick from a list dialog of a chapter's sources, but only after AdManager has shown an
 * ad. An entry whose label contains "(Navegador)" opens that source's link in the in-app
 * EmbedBrowser. Any other entry is passed to LinkResolver in a coroutine on the host's lifecycle
 * scope, together with the chapter's description and its image converted to HTTPS.
 */
package app.details

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.catalog.Chapter
import app.core.AdManager
import app.host.DetailsHost
import com.afollestad.materialdialogs.MaterialDialog
import app.util.toHttps
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.ui.downloads.EmbedBrowser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class ItemClickHandler(
    private val host: DetailsHost,
    private val dialog: MaterialDialog,
    private val item: Chapter,
    private val startCallback: () -> Unit,
    private val snackbarFactory: (String, Int) -> Snackbar
) : (MaterialDialog, Int, CharSequence) -> Unit {
    /**
     * Here item is the tapped label and this.item is the Chapter; which indexes this.item.sources,
     * so the dialog entries are expected to follow the order of sources.
     */
    override fun invoke(listDialog: MaterialDialog, which: Int, item: CharSequence) {
        AdManager.showAd(host.activity) {
            if (item.contains("(Navegador)")) {
                val context: Context = dialog.context
                val url: String = this.item.sources[which].link
                try {
                    val browserIntent = Intent(context, EmbedBrowser::class.java)
                    browserIntent.putExtra("url", url)
                    context.startActivity(browserIntent)
                    // startCallback runs only if startActivity did not throw; a failure is just
                    // printed.
                    startCallback()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                val title = this.item.describe()
                val image = this.item.image?.toHttps()
                val link = this.item.sources[which].link
                host.owner.lifecycleScope.launch(Dispatchers.Main) {
                    LinkResolver(snackbarFactory, link, host, title, image, startCallback)
                        .run()
                }
            }
        }
    }
}
