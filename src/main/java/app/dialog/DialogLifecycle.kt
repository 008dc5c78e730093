package app.dialog

import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.DialogLifecycleObserver

/**
 * Falls back to the dialog's window context; throws IllegalStateException when neither is a
 * LifecycleOwner.
 */
fun MaterialDialog.dismissOnDestroy(lifecycle: LifecycleOwner? = null): MaterialDialog {
    val observer = DialogLifecycleObserver(this::dismiss)
    val owner = lifecycle ?: (windowContext as? LifecycleOwner)
    ?: throw IllegalStateException("$windowContext is not a LifecycleOwner.")
    owner.lifecycle.addObserver(observer)
    return this
}
