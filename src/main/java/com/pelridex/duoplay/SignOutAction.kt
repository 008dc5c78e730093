package com.pelridex.duoplay

import android.content.Intent
import com.google.firebase.auth.FirebaseAuth
import f2.e_2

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
) : (e_2) -> Unit {

	/**
	 * Signs the user out and returns to the splash screen
	 *
	 * @param it Callback argument, not used
	 */
	override fun invoke(it: e_2) {
		// Signs out first, then finishes MainActivity so Back cannot return to it, and reopens the
		// splash screen.
		FirebaseAuth.getInstance().f()
		activity.finish()
		activity.startActivity(Intent(activity, SplashActivity::class.java))
	}

}
