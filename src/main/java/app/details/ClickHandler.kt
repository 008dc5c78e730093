/*
 * Turns a click into an action for one of two kinds of row: a sheet option, whose label is passed
 * to OptionsAdapter.onSelect, or a downloaded video, which is opened in a player. The owner and
 * target are kept as Any, and the type code set by the constructor tells onClick which casts
 * apply. For videos, the file is exposed through a FileProvider content URI. A boolean preference
 * then picks either the system chooser or a fixed external player, and when that player fails or
 * is absent the code falls back to the chooser or to its store page.
 */
package app.details

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.core.content.FileProvider
import androidx.preference.PreferenceManager
import app.videos.DownloadedVideo
import app.videos.VideoListAdapter
import com.pelridex.duoplay.CustomApplication
import java.io.File

/**
 * Handles clicks on sheet options (type 0) and on downloaded videos (any other type).
 */
internal class ClickHandler : View.OnClickListener {
    /**
     * Adapter the row belongs to; its concrete class depends on which constructor ran and is
     * recovered in onClick through type.
     */
    val owner: Any
    val target: Any
    /**
     * 0 for an option row and 1 for a video row; only the constructors set it, which keeps it
     * matched to the classes of owner and target.
     */
    val type: Int

    constructor(adapter: OptionsAdapter, item: BottomItem) {
        owner = adapter
        target = item
        type = 0
    }

    constructor(adapter: VideoListAdapter, item: DownloadedVideo) {
        owner = adapter
        target = item
        type = 1
    }

    override fun onClick(v: View?) {
        when (type) {
            0 -> {
                val adapter = owner as OptionsAdapter
                val item = target as BottomItem

                // Only the label text reaches onSelect, so the option is identified by its text,
                // not by its icon or position.
                adapter.onSelect(item.text)
            }

            else -> {
                val adapter = owner as VideoListAdapter
                val item = target as DownloadedVideo
                val context = adapter.context

                val title = item.title

                val file = item.uri
                // getUriForFile maps the file path to a content URI under this authority and
                // throws IllegalArgumentException if the file lies outside the provider's
                // configured paths.
                val videoUri =
                    FileProvider.getUriForFile(context, "com.pelridex.duoplay.fileprovider", File(file.path))

                val sharedPref = PreferenceManager.getDefaultSharedPreferences(
                    CustomApplication.getAppContext()
                )
                // Defaults to true, so the external-player path is taken unless the setting was
                // turned off.
                val useSecPlayer = sharedPref.getBoolean("use_rec_player", true)
                if (!useSecPlayer) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    // The read grant lets whichever app is picked open the content URI; without it
                    // the player could not read the file.
                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(videoUri, "video/*")
                    intent.putExtra("title", title)
                    intent.putExtra("secure_uri", true)
                    context.startActivity(Intent.createChooser(intent, "Reproducir en"))
                } else {
                    val packageName = "com.wgdev.gmplayer"

                    var isAppInstalled = false
                    // An empty array sent as the headers extra to the external player.
                    val headers = arrayOfNulls<String>(0)
                    try {
                        // Throws when the package is not installed; the empty catch then leaves
                        // isAppInstalled false.
                        context.packageManager.getPackageInfo(packageName, 0)
                        isAppInstalled = true
                    } catch (ignored: Exception) {
                    }

                    if (isAppInstalled) {
                        try {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(videoUri, "video/mp4")
                            intent.setPackage(packageName)
                            intent.putExtra("title", title)
                            intent.putExtra("headers", headers)
                            context.startActivity(intent)
                        } catch (e: Exception) {
                            val intent = Intent(Intent.ACTION_VIEW)
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(videoUri, "video/*")
                            intent.putExtra("title", title)
                            intent.putExtra("secure_uri", true)
                            intent.putExtra("headers", headers)
                            context.startActivity(Intent.createChooser(intent, "Reproducir en"))
                        }
                    } else {
                        try {
                            // The player is missing, so its store listing is opened, first through
                            // the market scheme and, if no app handles that, through the store's
                            // web page.
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")
                                )
                            )
                        } catch (e: ActivityNotFoundException) {
                            context.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        "https://play.google.com/store/apps/details?id=$packageName"
                                    )
                                )
                            )
                        }
                    }
                }
            }
        }
    }
}
