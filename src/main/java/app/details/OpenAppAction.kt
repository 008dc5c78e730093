/*
 * Dialog callback that first records the chosen external app under its package name in the default
 * shared preferences. It then checks whether the app is installed by asking the package manager
 * for its package info. If the app is missing, it opens the app's store listing. It then starts
 * the package's launch intent whenever the system provides one.
 */
package app.details

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.preference.PreferenceManager
import app.extract.VideoLink
import app.host.Host
import com.afollestad.materialdialogs.MaterialDialog

class OpenAppAction(
    private val dialog: MaterialDialog,
    private val packageName: String,
    private val host: Host,
    private val entry: VideoLink,
    private val onDone: () -> Unit,
) : (MaterialDialog) -> Unit {
    override fun invoke(it: MaterialDialog) {
        // The package name is the preference key and is stored as true; apply writes in the
        // background.
        PreferenceManager.getDefaultSharedPreferences(dialog.context)
            .edit()
            .putBoolean(packageName, true)
            .apply()

        val context: Context = host.activity
        var installed = false
        // getPackageInfo throws when the package is not installed, so installed stays false in
        // that case.
        try {
            context.packageManager.getPackageInfo(packageName, 0)
            installed = true
        } catch (ignored: Exception) {
        }

        if (installed) {
            // Created but never invoked; the installed app is opened below.
            PackageInstallAction(host, packageName, onDone, entry)
        } else {
            try {
                // The market scheme opens the store app. When no activity handles it,
                // ActivityNotFoundException falls back to the web listing.
                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
            } catch (e: ActivityNotFoundException) {
                context.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=$packageName"),
                    ),
                )
            }
        }

        // getLaunchIntentForPackage returns null when the package has no launchable activity, and
        // then nothing is started.
        val launchIntent = dialog.context.packageManager.getLaunchIntentForPackage(packageName)
        if (launchIntent != null) {
            dialog.context.startActivity(launchIntent)
        }
    }
}
