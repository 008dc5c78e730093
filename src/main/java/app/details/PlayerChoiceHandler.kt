/*
 * Carries out the option picked from the player sheet for one video link, running inside the
 * callback given to AdManager.showAd. Each known action label either builds a deferred `pending`
 * step or, when the external app it needs is missing, opens that app's store listing and leaves
 * `pending` null. After the label is handled, a non-null `pending` first dismisses the dialog and
 * then runs. The sheet therefore stays open when the user was only sent to the store. Unknown
 * labels map to NoOpAction, which only closes the dialog.
 */
package app.details

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.preference.PreferenceManager
import app.core.AdManager
import app.extract.VideoLink
import app.host.Host
import app.util.toHttps
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.list.customListAdapter
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.pelridex.duoplay.CustomApplication
import com.pelridex.duoplay.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * image is used only by the cast action; onDone is passed to, or called by, most of the pending
 * steps.
 */
class PlayerChoiceHandler(
    private val host: Host,
    private val dialog: MaterialDialog,
    private val title: String,
    private val entry: VideoLink,
    private val onDone: () -> Unit,
    private val image: String,
) : (String) -> Unit {
    /**
     * action is matched against the exact menu labels, so any change to the label text must be
     * made here as well.
     */
    override fun invoke(action: String) {
        // Nothing below runs until AdManager.showAd calls this block.
        AdManager.showAd(host.activity) {
            // Staying null means the dialog is left open and no follow-up runs.
            var pending: (() -> Unit)? = null
            when (action) {
                "Reproducir" -> {
                    val context = dialog.context
                    // hasTracks is true whenever the link carries request headers.
                    val hasTracks = entry.headers.isNotEmpty()
                    // The preference defaults to true, so the dedicated player is used unless the
                    // user turned it off.
                    val shouldUseRecPlayer =
                        PreferenceManager.getDefaultSharedPreferences(CustomApplication.getAppContext())
                            .getBoolean("use_rec_player", true)

                    // The generic chooser is used only when there are no headers and the
                    // preference is off. For example, no headers with use_rec_player false goes to
                    // OpenChooserAction, while any non-empty headers go to the dedicated player
                    // whatever the preference is.
                    if (!hasTracks && !shouldUseRecPlayer) {
                        pending = OpenChooserAction(context, onDone, entry, title)
                    } else {
                        var proceed = false
                        try {
                            // getPackageInfo throws for a missing package, so proceed becomes true
                            // only when the player is installed.
                            context.packageManager.getPackageInfo("com.example.gmplayer", 0)
                            proceed = true
                        } catch (ignored: Exception) {
                        }

                        if (proceed) {
                            // onDone runs after either the pinned player or the chooser fallback
                            // has been started.
                            pending = {
                                try {
                                    // The intent is pinned to the player package so that the
                                    // headers extra reaches an app that can use it; toHttps
                                    // rewrites the URL first.
                                    val intent = Intent(android.content.Intent.ACTION_VIEW)
                                    intent.setDataAndType(Uri.parse(toHttps(entry.url)), "video/mp4")
                                    intent.setPackage("com.example.gmplayer")
                                    intent.putExtra("headers", entry.headers())
                                    intent.putExtra("title", title)
                                    context.startActivity(intent)
                                } catch (e: Exception) {
                                    val intent = Intent(android.content.Intent.ACTION_VIEW)
                                    intent.setDataAndType(Uri.parse(toHttps(entry.url)), "video/*")
                                    intent.putExtra("title", title)
                                    intent.putExtra("secure_uri", true)
                                    context.startActivity(
                                        android.content.Intent.createChooser(
                                            intent,
                                            "Reproducir en",
                                        ),
                                    )
                                }
                                onDone.invoke()
                            }
                        } else {
                            // The player is not installed, so its store listing opens, using the
                            // market scheme first and the web URL when no store app exists.
                            try {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.example.gmplayer"),
                                    ),
                                )
                            } catch (e: ActivityNotFoundException) {
                                context.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            "https://play.google.com/store/apps/details?id=com.example.gmplayer",
                                        ),
                                    ),
                                )
                            }
                        }
                    }
                }

                "Enviar a Chromecast" -> {
                    val context = dialog.context
                    var proceed = false
                    try {
                        context.packageManager.getPackageInfo("com.example.darkchromecast", 0)
                        proceed = true
                    } catch (ignored: Exception) {
                    }

                    if (proceed) {
                        pending = {
                            try {
                                // The cast app is started through its custom action, with the
                                // poster image passed as an extra.
                                val intent = Intent("com.example.darkchromecast.ACTION_SEND")
                                intent.setDataAndType(Uri.parse(toHttps(entry.url)), "video/mp4")
                                intent.putExtra("title", title)
                                intent.putExtra("image", image)
                                context.startActivity(intent)
                            } catch (e: Exception) {
                                // The error toast is posted through a Main-dispatcher coroutine;
                                // onDone still runs after a failed start.
                                GlobalScope.launch(Dispatchers.Main) {
                                    Toast.makeText(context, "Error al iniciar app", Toast.LENGTH_SHORT).show()
                                }
                            }
                            onDone.invoke()
                        }
                    } else {
                        try {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.example.darkchromecast"),
                                ),
                            )
                        } catch (e: ActivityNotFoundException) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.example.darkchromecast",
                                    ),
                                ),
                            )
                        }
                    }
                }

                "Descargar" -> {
                    // Download always proceeds. It defers a bottom sheet with three download
                    // methods, and DownloadMethodSelect receives the sheet so it can act on it
                    // after a choice.
                    pending = {
                        val sheet =
                            MaterialDialog(
                                host.activity,
                                BottomSheet(LayoutMode.WRAP_CONTENT),
                            )
                        sheet.lifecycleOwner(host.owner)
                        sheet.title(text = "Método de descarga")
                        val items =
                            arrayListOf(
                                BottomItem(R.drawable.ic_download, "Descarga directa"),
                                BottomItem(R.drawable.ic_idm, "IDM"),
                                BottomItem(R.drawable.ic_adm, "ADM"),
                            )
                        sheet.customListAdapter(
                            OptionsAdapter(items, DownloadMethodSelect(host, title, entry, onDone, sheet)),
                            null,
                        )
                        sheet.show()
                    }
                }

                "Enviar a Smart TV" -> {
                    // This branch takes its context from host.activity rather than from
                    // dialog.context.
                    val context: Context = host.activity
                    var proceed = false
                    try {
                        context.packageManager.getPackageInfo("com.instantbits.cast.webvideo", 0)
                        proceed = true
                    } catch (ignored: Exception) {
                    }

                    if (proceed) {
                        // Playback is handed to OpenExternalPlayerAction along with the package it
                        // should target.
                        pending = OpenExternalPlayerAction(context, onDone, entry, "com.instantbits.cast.webvideo")
                    } else {
                        try {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.instantbits.cast.webvideo"),
                                ),
                            )
                        } catch (e: ActivityNotFoundException) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        "https://play.google.com/store/apps/details?id=com.instantbits.cast.webvideo",
                                    ),
                                ),
                            )
                        }
                    }
                }

                else -> pending = NoOpAction
            }

            // A failure in dismiss is only printed, so the pending step still runs afterward.
            pending?.let {
                try {
                    dialog.dismiss()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                it.invoke()
            }
        }
    }
}
