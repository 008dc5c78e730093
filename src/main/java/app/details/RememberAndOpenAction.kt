/*
 * Dialog callback that marks prefKey as true in the default shared preferences and then opens the
 * video URL, passed through toHttps, as video/mp4. The VIEW intent is restricted to the package
 * named by that same key, and onDone is called afterward.
 */
package app.details

import android.content.Intent
import android.net.Uri
import androidx.preference.PreferenceManager
import app.extract.VideoLink
import app.util.toHttps
import com.afollestad.materialdialogs.MaterialDialog

class RememberAndOpenAction(
    private val dialog: MaterialDialog,
    private val prefKey: String,
    private val onDone: () -> Unit,
    private val entry: VideoLink,
) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        PreferenceManager.getDefaultSharedPreferences(dialog.context)
            .edit()
            .putBoolean(prefKey, true)
            .apply()
        val context = dialog.context
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(Uri.parse(toHttps(entry.url)), "video/mp4")
        // prefKey serves as both the preference key and the target package. If that package is
        // missing, startActivity throws and onDone is not reached.
        intent.setPackage(prefKey)
        context.startActivity(intent)
        onDone.invoke()
    }
}
