/*
 * Serves both as an uncaught-exception handler and a lifecycle observer. A SecurityException
 * reporting a permission denial is not passed on; the permission named in its message is instead
 * requested through InvisibleActivity on the main dispatcher. On ON_DESTROY the current thread's
 * handler is cleared.
 */
package com.veltelix.jordan.excuseme

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.pelridex.duoplay.CustomApplication
import com.veltelix.jordan.excuseme.view.InvisibleActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AutoPermissionHandler : Thread.UncaughtExceptionHandler, LifecycleObserver {

    override fun uncaughtException(t: Thread, exc: Throwable) {
        if (exc is SecurityException) {
            val msg = exc.message
            // Matching ignores case; a null message fails the check and falls through to the
            // default handler.
            if (msg?.contains("Permission Denial", true) == true) {
                CoroutineScope(Dispatchers.Main.immediate).launch {
                    recoverFromPermissionDenial(exc)
                }
                return
            }
        }
        println(exc.message)
        // Anything else goes on to the default handler, as it would without this one.
        Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(t, exc)
    }

    // The message names the permission ("... requires android.permission.X"): ask for it.
    private fun recoverFromPermissionDenial(exc: SecurityException) {
        // Example: "... requires android.permission.CAMERA" yields android.permission.CAMERA; with
        // no match, nothing is requested.
        val permission = Regex("android\\.permission\\.\\w+").find(exc.message.orEmpty())?.value ?: return
        InvisibleActivity.request(CustomApplication.getAppContext(), arrayOf(permission)) {}
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onDestroy(){
        Thread.currentThread().uncaughtExceptionHandler = null
    }
}
