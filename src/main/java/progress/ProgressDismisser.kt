/*
 * Lets one coroutine wait until other code calls dismiss: awaitDismiss suspends on a rendezvous
 * channel it creates on demand, and dismiss sends its flag through it on the main thread, then
 * closes and clears any dialog.
 */
package progress

import androidx.appcompat.app.AlertDialog
import com.veltelix.jordan.excuseme.view.InvisibleActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

open class ProgressDismisser(val enabled: Boolean) {
    var dismissChannel: Channel<Boolean>? = null
    var dialog: AlertDialog? = null

    fun dismiss(toast: Boolean) {
        CoroutineScope(Dispatchers.Main.immediate).launch {
            // With no channel yet the flag is dropped; with a channel, the send waits for a
            // receiver before the dialog closes.
            dismissChannel?.send(toast)
            dialog?.dismiss()
            dialog = null
        }
    }

    // Waits for the value passed to dismiss(); false when the channel is gone
    open suspend fun awaitDismiss(activity: InvisibleActivity): Boolean {
        if (dismissChannel == null) {
            dismissChannel = Channel()
        }
        val result = dismissChannel?.receive() ?: false
        // Cleared so the next wait starts on a fresh channel.
        dismissChannel = null
        return result
    }
}
