package app.details

import android.net.Uri
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.pelridex.duoplay.BuildConfig
import com.pelridex.duoplay.ui.details.DetailsActivity

internal class DetailsCallback(
    private val mode: Int,
    private val activity: DetailsActivity
) : OnCompleteListener<Uri> {
    override fun onComplete(task: Task<Uri>) {
        // In mode 1, a failed lookup retries with loadSources(2). Otherwise availability is recorded
        // and the menu rebuilt.
        if (!task.isSuccessful && mode == 1) {
            activity.loadSources(2)
        } else {
            activity.available = task.isSuccessful || BuildConfig.BUILD_TYPE == "playstore"
            activity.invalidateOptionsMenu()
        }
    }
}
