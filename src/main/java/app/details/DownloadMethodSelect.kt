package app.details

import android.Manifest
import androidx.preference.PreferenceManager
import app.extract.VideoLink
import app.host.Host
import com.afollestad.materialdialogs.MaterialDialog
import com.veltelix.jordan.excuseme.view.InvisibleActivity

/**
 * Runs the download method picked in the "Método de descarga" sheet.
 */
class DownloadMethodSelect(
    private val host: Host,
    private val title: String,
    private val entry: VideoLink,
    private val onDone: () -> Unit,
    private val sheet: MaterialDialog,
) : (String) -> Unit {
    override fun invoke(option: String) {
        sheet.dismiss()
        when (option) {
            // DownloadAction queues the file only once the storage permission is granted.
            "Descarga directa" -> InvisibleActivity.request(
                host.activity,
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                DownloadAction(host, entry, onDone, title)
            )
            "IDM" -> openIn(option, "idm.internet.download.manager")
            "ADM" -> openIn(option, "com.dv.adm")
        }
    }

    /**
     * An app chosen before and still installed gets the link at once; otherwise a dialog leads to
     * the app, or to its store page when it is missing.
     */
    private fun openIn(name: String, packageName: String) {
        val context = host.activity
        val dialog = MaterialDialog(context)
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean(packageName, false) &&
            context.packageManager.getLaunchIntentForPackage(packageName) != null
        ) {
            RememberAndOpenAction(dialog, packageName, onDone, entry)(dialog)
        } else {
            dialog.message(text = "La descarga se hace con $name")
                .positiveButton(text = "Abrir $name", click = OpenAppAction(dialog, packageName, host, entry, onDone))
                .negativeButton(text = "cancelar")
                .show()
        }
    }
}
