/*
 * Ties a MaterialDialog to a lifecycle owner through the library's lifecycleOwner extension,
 * returning the dialog.
 */
package app.dialog

import androidx.lifecycle.LifecycleOwner
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner

fun MaterialDialog.dismissOnDestroy(lifecycle: LifecycleOwner? = null): MaterialDialog {
    return lifecycleOwner(lifecycle)
}
