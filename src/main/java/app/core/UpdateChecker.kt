/*
 * Checks a remote version number and, when it exceeds the built-in threshold, downloads a
 * replacement APK, verifies it and asks the user to install it. check reads version.txt
 * synchronously, then launches a coroutine on the given scope that downloads on IO, discards the
 * file unless hasMatchingSignature accepts it, and shows a non-cancelable dialog on Main. When no
 * newer version is found, leftover update APKs in the external files dir are deleted instead. Play
 * Store builds return before any network access.
 */
package app.core

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import app.dialog.dismissOnDestroy
import com.afollestad.materialdialogs.MaterialDialog
import com.download.library.DownloadImpl
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.pelridex.duoplay.BuildConfig
import com.pelridex.duoplay.R
import java.io.File
import java.net.URL
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Compara la version instalada contra version.txt del update server; si hay
 * una nueva, descarga el APK y pide confirmacion para instalarlo.
 */
class UpdateChecker(private val scope: CoroutineScope, private val activity: AppCompatActivity) {
    fun check() {
        try {
            // Play Store builds skip the self-update
            if (BuildConfig.BUILD_TYPE == "playstore") return
            // Reads over the network on the calling thread; non-numeric text throws
            // NumberFormatException, caught by the outer catch.
            val versionCode: Int = (URL("http://www.updates.example/app/version.txt")
                .readText().toInt())
            // A value of 48 starts the download; 47 or less falls through to the sweep of old
            // files.
            if (versionCode > 47) {
                // check returns right after launching, so the outer try does not cover anything
                // thrown inside this coroutine.
                scope.launch(Dispatchers.Main) {
                    val file = withContext(Dispatchers.IO) {
                        // createTempFile puts random digits between prefix and suffix, so the name
                        // matches StoredApkFilter and a later sweep removes it.
                        val target = File.createTempFile(
                            "update",
                            ".apk",
                            activity.getExternalFilesDir(null)
                        )
                        // Build a download task from the downloader's defaults and run it synchronously
                        val applicationContext = activity.applicationContext
                        val downloaded = try {
                            // get() downloads on this IO thread. Any failure yields null, and no
                            // dialog is shown.
                            DownloadImpl.getInstance(applicationContext)
                                .url("http://www.updates.example/app/app-release.apk")
                                .target(target)
                                .get()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            null
                        }
                        // An APK that fails the signature check is deleted, and the null result
                        // ends the coroutine with no dialog.
                        if (downloaded != null && !hasMatchingSignature(downloaded)) {
                            downloaded.delete()
                            null
                        } else {
                            downloaded
                        }
                    } ?: return@launch
                    // Fixes the orientation to the one the resource reports, so the screen won't
                    // rotate while the dialog is shown.
                    activity.requestedOrientation =
                        if (activity.resources.getBoolean(R.bool.isLandscape))
                            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                        else
                            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

                    MaterialDialog(activity).apply {
                        dismissOnDestroy(activity)
                        title(text = "Nueva versión")
                        message(
                            text =
                                "Se ha encontrado una actualización, la aplicación debe ser actualizada para continuar"
                        )
                        cancelable(false)
                        cancelOnTouchOutside(false)
                        // Together with cancelable(false), tapping Instalar never closes the
                        // dialog.
                        noAutoDismiss()
                        positiveButton(text = "Instalar") {
                            // file is never null here since a null result returned earlier.
                            file?.let {
                                try {
                                    // From Android N a file URI passed to another app throws, so a
                                    // content URI from FileProvider is used; getUriForFile throws
                                    // if the authority does not cover the file, landing in the
                                    // catch.
                                    val uri: Uri = if (Build.VERSION.SDK_INT
                                        >= Build.VERSION_CODES.N
                                    ) {
                                        FileProvider.getUriForFile(
                                            activity,
                                            "com.pelridex.duoplay.fileprovider",
                                            file
                                        )
                                    } else {
                                        Uri.fromFile(file)
                                    }
                                    val install =
                                        Intent(Intent.ACTION_VIEW)
                                    install.setDataAndType(
                                        uri,
                                        "application/vnd.android.package-archive"
                                    )
                                    // NEW_TASK is needed when starting from a non-activity
                                    // context, and the read grant lets the installer open the
                                    // content URI.
                                    install.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK or
                                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                    )
                                    activity.startActivity(install)
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                    // On failure the APK is deleted, the error goes to Crashlytics
                                    // and a toast shows it; the dialog stays open.
                                    file.delete()
                                    FirebaseCrashlytics.getInstance().recordException(e)
                                    GlobalScope.launch(Dispatchers.Main) {
                                        Toast.makeText(
                                            activity,
                                            "Error al actualizar!, ${e.message}",
                                            Toast.LENGTH_LONG
                                        )
                                            .show()
                                    }
                                }
                            }
                        }
                    }.show()
                }
            } else {
                // No newer version: removes leftover update*.apk files from the folder they are
                // downloaded to.
                activity.getExternalFilesDir(null)?.listFiles(StoredApkFilter)?.forEach { it.delete() }
            }
        } catch (e: Exception) {
            // Covers the network read, the parse and the sweep; such failures only print a stack
            // trace.
            e.printStackTrace()
        }
    }

    /**
     * Accepts the APK only if it parses, has this app's package name, and its signer set equals
     * the installed app's non-empty set; any exception gives false.
     */
    @Suppress("DEPRECATION")
    private fun hasMatchingSignature(apk: File): Boolean {
        return try {
            val pm = activity.packageManager
            val archive = pm.getPackageArchiveInfo(apk.absolutePath, PackageManager.GET_SIGNATURES)
                ?: return false
            if (archive.packageName != activity.packageName) return false
            val installed = pm.getPackageInfo(activity.packageName, PackageManager.GET_SIGNATURES)
            val expected = installed.signatures?.toSet() ?: return false
            val actual = archive.signatures?.toSet() ?: return false
            expected.isNotEmpty() && expected == actual
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }
}
