/*
 * Turns a finished storage download into a SourceResult, stores it on the activity's view model
 * and opens the player selector sheet when it has options. Every other outcome ends with a
 * 1.5-second message on the snackbar before it is dismissed. The cases are a failed download, an
 * empty list, bad JSON and any other error.
 */
package app.details

import app.catalog.SourceResult
import app.ui.ActivityWrapper
import com.google.android.gms.tasks.Task
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.storage.FileDownloadTask
import com.pelridex.duoplay.ui.details.DetailsActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject

/**
 * Runs after the storage download. localFile holds the downloaded JSON and is deleted once read,
 * or at once when the download failed.
 */
class LoadSourcesTask(private val task: Task<FileDownloadTask.TaskSnapshot>, private val activity: DetailsActivity, private val snackbar: Snackbar, private val localFile: File) {

    suspend operator fun invoke() {
        // A failed download has nothing to parse, so the temp file is removed right away.
        task.isSuccessful().also {
            if (!it) {
                localFile.delete()
                snackbar.setText("Contenido no agregado. Solicitalo")
                // The delay keeps the message readable before the snackbar closes.
                delay(1500)
                snackbar.dismiss()
                return
            }
        }

        try {
            val sources = withContext(Dispatchers.IO) {
                // Rewrites the image size segment, e.g. "w300_and_h450_face" becomes
                // "w600_and_h900_bestv2"; a missing extra leaves url null.
                val url = activity.intent.getStringExtra("image")?.let { Regex("w\\d+_and_h\\d+_\\w+").replace(it, "w600_and_h900_bestv2") }
                // The file is read and deleted on the IO dispatcher before parsing.
                SourceResult(activity.subject, url, JSONObject(localFile.readText().also { localFile.delete() }))
            }

            // The result is stored even when it has no options.
            activity.viewModel.sources = sources

            if (sources.options.isNotEmpty()) {
                snackbar.dismiss()
                // The loading snackbar is closed before the selector opens, since only a non-empty
                // list gets this far.
                PlayerSheet.showSelectorSheet(ActivityWrapper(activity), sources, SnackbarFunctionRef(activity))
            } else {
                snackbar.setText("Archivo sin fuentes")
                delay(1500)
                snackbar.dismiss()
            }
        } catch (e: JSONException) {
            snackbar.setText("Error al leer fuentes")
            delay(1500)
            snackbar.dismiss()
        } catch (e: Exception) {
            snackbar.setText("Error al obtener archivo")
            delay(1500)
            snackbar.dismiss()
        }
    }

}
