/*
 * Asks for a set of permissions from a screen that shows nothing and hands the answer, split into
 * granted and denied, to a callback. The callback is kept in the companion object. request answers
 * at once when all permissions are granted. Otherwise it stores the callback and starts this
 * activity with the array in the "permissions" extra. onCreate asks the system.
 * onRequestPermissionsResult builds the status, finishes, calls the stored callback and clears it.
 * Only one callback is stored, so a second request made before the answer replaces the first.
 */
package com.veltelix.jordan.excuseme.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import permissions.PermissionStatus

/**
 * A see-through activity that asks for permissions and hands the answer on as a PermissionStatus.
 */
class InvisibleActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A recreated activity, which has non-null saved state, does not ask a second time.
        if (savedInstanceState == null) {
            ActivityCompat.requestPermissions(this, intent.getStringArrayExtra("permissions")!!, 1)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val status = PermissionStatus()
        // getOrNull makes a permission with no matching grant entry count as denied, for example
        // when the system returns an empty result array.
        permissions.forEachIndexed { i, permission ->
            if (grantResults.getOrNull(i) == PackageManager.PERMISSION_GRANTED) status.granted.add(permission)
            else status.denied.add(permission)
        }
        finish()
        onResult?.invoke(status)
        // Cleared after the call, so the stored callback can be reached only once.
        onResult = null
    }

    companion object {
        private var onResult: ((PermissionStatus) -> Unit)? = null

        /**
         * Answers at once when every permission is already granted, else asks for them.
         */
        fun request(context: Context, permissions: Array<String>, callback: (PermissionStatus) -> Unit) {
            // all() is true for an empty array, so an empty request also answers at once without
            // starting the activity.
            if (permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }) {
                callback(PermissionStatus(permissions.toMutableList()))
                return
            }
            onResult = callback
            val intent = Intent(context, InvisibleActivity::class.java).putExtra("permissions", permissions)
            // Starting an activity from a context that is not an activity, such as the
            // application, needs FLAG_ACTIVITY_NEW_TASK.
            if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
