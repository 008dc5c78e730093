package com.pelridex.duoplay

import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import com.afollestad.materialdialogs.MaterialDialog

/**
 * The class to perform sign out
 */
class SignOutAction
/**
 * Constructor
 *
 * @param activity The main activity
 */
(
		private val activity: MainActivity
) : (MaterialDialog) -> Unit {

	/**
	 * Signs the user out and returns to the splash screen
	 *
	 * @param it Callback argument, not used
	 */
	override fun invoke(it: MaterialDialog) {
		// Signs out first, then finishes MainActivity so Back cannot return to it, and reopens the
		// splash screen.
		FirebaseAuth.getInstance().signOut()
		activity.finish()
		activity.startActivity(Intent(activity, SplashActivity::class.java))
	}

}
