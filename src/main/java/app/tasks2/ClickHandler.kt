/*
 * One click listener serves three screens: the constructor used stores the target and a kind code,
 * and onClick casts the target back by that code. Kind 0 clears the input error on a FormDialog.
 * Kind 1 reads a URI string from remote config and starts it from MovedActivity. Kind 2 handles
 * DetailsActivity: for type 0 it loads or shows playback sources, and for other types it logs an
 * analytics event and opens the chapter list.
 */
package app.tasks2

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import com.google.firebase.analytics.FirebaseAnalytics
import com.pelridex.duoplay.MovedActivity
import com.pelridex.duoplay.ui.details.DetailsActivity
import com.pelridex.duoplay.ui.details.chapters.ChaptersActivity
import app.core.RemoteConfigHolder
import app.details.DownloadSourcesTask
import app.details.PlayerSheet
import app.details.SnackbarFunctionRef
import sheet.SheetHost
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ClickHandler : View.OnClickListener {
    /**
     * Held as Any, so onClick trusts kind to pick the right cast; kind must always match the
     * constructor that set it.
     */
    private val target: Any
    private val kind: Int

    constructor(target: FormDialog) {
        this.target = target
        kind = 0
    }

    constructor(target: MovedActivity) {
        this.target = target
        kind = 1
    }

    constructor(target: DetailsActivity) {
        this.target = target
        kind = 2
    }

    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                (target as FormDialog).inputLayout.error = null
                return
            }
            1 -> {
                val activity = target as MovedActivity
                try {
                    val red = RemoteConfigHolder.remoteConfig.getString("kill_switch_red")
                    activity.startActivity(
                        Intent.parseUri(
                            red,
                            0
                        )
                    )
                } catch (e: Exception) {
                    // Any failure in reading, parsing or launching the URI is only printed, so the
                    // click then does nothing.
                    e.printStackTrace()
                }
                return
            }
            else -> {
                val activity = target as DetailsActivity
                if (activity.type == 0) {
                    // With no sources cached yet, they are fetched in a coroutine on the main
                    // thread; once cached, the selector sheet is shown with them, which is what
                    // the !! below relies on.
                    if (activity.viewModel.sources == null) {
                        activity.lifecycleScope.launch(Dispatchers.Main) {
                            DownloadSourcesTask(activity)
                                .invoke()
                        }
                    } else PlayerSheet.showSelectorSheet(
                        SheetHost(activity),
                        activity.viewModel.sources!!,
                        SnackbarFunctionRef(
                            activity
                        )
                    )
                } else {
                    val firebaseAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(activity)
                    val bundle = Bundle()
                    // A missing id is logged as "N/A", while the intent below passes the null
                    // through.
                    bundle.putString("id", activity.contentId ?: "N/A")
                    bundle.putString("nombre", activity.subject)
                    bundle.putString("app", activity.packageName)
                    firebaseAnalytics.logEvent("reproducir_serie", bundle)
                    val intent = Intent(activity, ChaptersActivity::class.java)
                    intent.putExtra("id", activity.contentId)
                    intent.putExtra("type", activity.type)
                    intent.putExtra("name", activity.subject)
                    // The size segment of the image URL is rewritten, e.g.
                    // ".../w300_and_h450_face/a.jpg" becomes ".../w600_and_h900_bestv2/a.jpg"; a
                    // URL without that pattern is left as is, and a missing extra stays null.
                    intent.putExtra("image", (activity.getIntent().getStringExtra("image"))
                        ?.replace(Regex("""w\d+_and_h\d+_\w+"""), "w600_and_h900_bestv2"))
                    activity.startActivityForResult(intent, 6698)
                }
                return
            }
        }
    }
}
