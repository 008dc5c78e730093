/*
 * Turns a link into playable quality options and sends the user to the next step that fits the
 * result. run shows an indefinite snackbar, calls Extractor.extract on the IO dispatcher, and
 * dismisses the snackbar once extraction returns. A null result opens the link in EmbedBrowser. An
 * invalid result offers to report it by email. Otherwise the links go to
 * PlayerSheet.showChooserSheet, directly when there is one and through a quality picker when there
 * are several. The onStart callback is passed to every step that launches playback.
 */
package app.details

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import app.extract.Extractor
import app.host.Host
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.ui.downloads.EmbedBrowser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The snackbar is built through the injected factory, so the caller decides where it is attached;
 * image may be null and is replaced by an empty string before reaching PlayerSheet.
 */
class LinkResolver(
    private val snackbarFactory: (String, Int) -> Snackbar,
    private val link: String,
    private val host: Host,
    private val title: String,
    private val image: String?,
    private val onStart: () -> Unit,
) {
    /**
     * Must be called from a coroutine. The code after the IO block resumes on the caller's
     * dispatcher and shows dialogs, so the caller's scope should run on the main thread.
     */
    suspend fun run() {
        val downloadSnack = snackbarFactory("Obteniendo calidades...", Snackbar.LENGTH_INDEFINITE)
        // Only the extraction runs off the main thread; the result is handed back to the caller's
        // context.
        val result = withContext(Dispatchers.IO) {
            Extractor.extract(link)
        }
        Log.e("Result", result.toString())
        // The snackbar was shown with LENGTH_INDEFINITE, so it is dismissed here, before any
        // branch returns.
        downloadSnack.dismiss()

        // A null result is handled as a link the extractor could not process, so it is opened as a
        // raw page instead.
        if (result == null) {
            val context: Context = host.activity
            tryAsRawVideoLink(context, link, onStart)
            return
        }

        // A non-null but invalid result gets a dialog offering to report the link rather than
        // playback.
        if (!result.isValid) {
            val sheet = MaterialDialog(host.activity)
            sheet.lifecycleOwner(host.owner)
            sheet.title(text = "Enlace dañado")
            sheet.message(
                null,
                "Parece que este enlace está dañado, ¿Desea reportarlo?",
                null,
            )
            sheet.positiveButton(
                null,
                "Reportar",
                { _ ->
                    val emailIntent = Intent(Intent.ACTION_SEND)
                    // The body includes the title and the link, so the report identifies which
                    // entry failed.
                    val bodyText =
                        "Enviar reporte\n\n\n-----------------------------\nPor favor no eliminar esta información\nApp Version: 1.1.34\nEnlace: $title ($link)"
                    emailIntent.data = Uri.parse("mailto:")
                    emailIntent.type = "text/plain"
                    emailIntent.putExtra(
                        Intent.EXTRA_EMAIL,
                        arrayOf("reports@mail.example"),
                    )
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Dark Play! (Reporte)")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, bodyText)
                    // The chooser lets the user pick which email client sends the report.
                    val chooser = Intent.createChooser(emailIntent, "Enviar reporte")
                    host.activity.startActivity(chooser)
                },
            )
            sheet.negativeButton(
                null,
                "cancelar",
                null,
            )
            sheet.show()
            return
        }

        // With exactly one link there is nothing to choose, so the quality picker is skipped.
        if (result.links.size == 1) {
            PlayerSheet.showChooserSheet(host, title, image.orEmpty(), result.links[0], onStart)
            return
        }

        val sheet = MaterialDialog(host.activity)
        sheet.lifecycleOwner(host.owner)
        sheet.title(text = "Selecciona calidad")
        // Items are built from result.links in order, so the selected index maps straight back to
        // the link; for qualities ["360p", "720p"], picking the second gives which = 1 and opens
        // result.links[1].
        sheet.listItemsSingleChoice(
            null,
            result.links.map { it.quality },
            null,
            selection = { _, which, _ ->
                PlayerSheet.showChooserSheet(host, title, image.orEmpty(), result.links[which], onStart)
            },
        )
        // This button has no handler of its own; the player sheet is opened from the selection
        // callback above.
        sheet.positiveButton(
            null,
            "Seleccionar",
            null,
        )
        sheet.show()
    }

    /**
     * onStart runs only after startActivity returns. If starting EmbedBrowser throws, the stack
     * trace is printed and onStart is not called.
     */
    private fun tryAsRawVideoLink(context: Context, link: String, onStart: () -> Unit) {
        try {
            val intent = Intent(context, EmbedBrowser::class.java)
            intent.putExtra("url", link)
            context.startActivity(intent)
            onStart()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
