package app.host

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner

/**
 * The screen that the player sheets, link resolution and downloads run on: its activity, and the
 * owner whose lifecycle scopes their dialogs and coroutines.
 */
class Host(val activity: AppCompatActivity) {
    val owner: LifecycleOwner get() = activity
}

// The same host, as the detail actions name it.
typealias DetailsHost = Host
