package app.details

import com.pelridex.duoplay.ui.details.DetailsActivity

internal class DetailsCallback(
    private val mode: Int,
    private val activity: DetailsActivity
) : h8.d_2 {
    override fun a(store: h8.i_2) {
        // In mode 1, a false q() retries with loadSources(2). Otherwise availability is recorded
        // and the menu rebuilt.
        if (!store.q() && mode == 1) {
            activity.loadSources(2)
        } else {
            activity.available = store.q() || "release" == "playstore"
            activity.invalidateOptionsMenu()
        }
    }
}
