/*
 * Starts loading an item's source list: it shows a loading snackbar, creates a temp file and
 * downloads the item's JSON from Firebase Storage into it. CallbackTask gets the snackbar and file
 * to handle once the download completes.
 */
package app.details

import app.tasks.CallbackTask
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.pelridex.duoplay.R
import com.pelridex.duoplay.ui.details.DetailsActivity
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DownloadSourcesTask(private val activity: DetailsActivity) {

    suspend operator fun invoke() {
        // Indefinite length keeps the message visible until whatever handles the download result
        // dismisses it.
        val snack = Snackbar.make(activity.findViewById<FloatingActionButton>(R.id.fab), "Cargando links...", Snackbar.LENGTH_INDEFINITE).apply { show() }
        // The temp file is created on the IO dispatcher because it touches disk.
        val file = withContext(Dispatchers.IO) { File.createTempFile("sources", "json") }
        // The path is built from contentId, e.g. "SourcesM/42.json" for contentId 42.
        Firebase.storage.reference.child("SourcesM/" + activity.contentId + ".json").getFile(file).addOnCompleteListener(CallbackTask(activity, snack, file))
    }

}
