/*
 * Shows the pickers that lead to playback. showChooserSheet lists actions for one link in a bottom
 * sheet and hands the choice to PlayerChoiceHandler through OptionsAdapter. showSelectorSheet
 * starts loading an ad, then, inside the callback given to AdManager.showAd, opens a source either
 * in EmbedBrowser, when its name is marked "(Navegador)", or through LinkResolver in the owner's
 * lifecycle scope. With exactly one source it skips the list dialog. Both dialogs are bound to
 * host.owner's lifecycle.
 */
package app.details

import android.content.Context
import android.content.Intent
import androidx.lifecycle.lifecycleScope
import app.catalog.SourceResult
import app.core.AdManager
import app.links.VideoLink
import app.util.toHttps
import app.wrapper.OwnerWrapper
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.R
import com.pelridex.duoplay.ui.downloads.EmbedBrowser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PlayerSheet {

    fun showChooserSheet(
        host: OwnerWrapper,
        title: String,
        image: String,
        link: VideoLink,
        onDone: () -> Unit
    ) {
        val dialog = MaterialDialog(
            host.activity, BottomSheet(LayoutMode.WRAP_CONTENT)
        )

        // Binds the dialog to the owner's lifecycle so it is dismissed when that owner is
        // destroyed.
        dialog.lifecycleOwner(host.owner)

        val data = ArrayList<BottomItem>()
        // Always present, so the sheet has either one row or, with the three extras below, four.
        data.add(BottomItem(R.drawable.ic_play_semi, "Reproducir"))

        // Cast, TV and download are only offered when the link has no extras
        if (link.headers.isEmpty()) {
            data.add(BottomItem(R.drawable.ic_cast_connected, "Enviar a Chromecast"))
            data.add(BottomItem(R.drawable.ic_television, "Enviar a Smart TV"))
            data.add(BottomItem(R.drawable.ic_download, "Descargar"))
        }

        // The second argument is the layout manager; null keeps the library's default.
        dialog.customListAdapter(
            OptionsAdapter(data, PlayerChoiceHandler(host, dialog, title, link, onDone, image)),
            null,
        )
        dialog.show()
    }

    fun showSelectorSheet(
        host: OwnerWrapper,
        model: SourceResult,
        snackCallback: (String, Int) -> Snackbar
    ) {
        // Both branches below act only inside AdManager.showAd's callback, after this load has
        // been started.
        AdManager.loadAd(host.activity)
        // A single source is used without asking; zero sources fall to the dialog branch, which
        // then shows an empty list.
        if (model.options.size == 1) {
            AdManager.showAd(host.activity) {
                // The "(Navegador)" marker in the name routes the source to the in-app
                // EmbedBrowser instead of LinkResolver.
                if (model.options[0].name.contains("(Navegador)")) {
                    val context: Context = host.activity
                    val link = model.options[0].link
                    // A failure to start the browser is printed and swallowed.
                    try {
                        val intent = Intent(context, EmbedBrowser::class.java)
                        intent.putExtra("url", link)
                        context.startActivity(intent)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                } else {
                    val title = model.title
                    // image is null when model.url is null.
                    val image = model.url?.toHttps()
                    val link = model.options[0].link

                    // Launched on Main in the owner's lifecycleScope, so the coroutine is
                    // cancelled if the owner is destroyed while the link is being resolved.
                    host.owner.lifecycleScope
                        .launch(Dispatchers.Main) {
                            LinkResolver(
                                snackCallback,
                                link,
                                host,
                                title,
                                image
                            ){ }
                                .run()
                        }
                }
            }
        } else {
            val dialog = MaterialDialog(host.activity)

            dialog.lifecycleOwner(host.owner)
            dialog.title(text = "Selecciona")

            // Names are copied in the order of model.options, so the which index from the
            // selection points back to the same option.
            val optionsList = ArrayList<String>()

            for (item in model.options) {
                optionsList.add(item.name)
            }

            dialog.listItemsSingleChoice(
                items = optionsList,
                selection = { _: MaterialDialog, which: Int, text: CharSequence ->
                    AdManager.showAd(host.activity) {
                        // Same routing as the single-source case, tested on the displayed text,
                        // which is that option's name.
                        if (text.contains("(Navegador)")) {
                            val context: Context = dialog.context
                            val link = model.options[which].link
                            try {
                                val intent = Intent(context, EmbedBrowser::class.java)
                                intent.putExtra("url", link)
                                context.startActivity(intent)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        } else {
                            val title = model.title
                            val image = model.url?.toHttps()
                            val link = model.options[which].link

                            host.owner.lifecycleScope
                                .launch(Dispatchers.Main) {
                                    LinkResolver(
                                        snackCallback,
                                        link,
                                        host,
                                        title,
                                        image
                                    ){ }
                                        .run()
                                }
                        }
                    }
                }
            )

            // With waitForPositiveButton left at its default, material-dialogs calls the selection
            // callback when this button is pressed, not on tapping a row.
            dialog.positiveButton(
                null,
                "Seleccionar",
                null,
            )
            dialog.show()
        }
    }
}
