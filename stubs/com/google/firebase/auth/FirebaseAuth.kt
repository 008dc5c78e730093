// Stand-in for firebase-auth (not served here): the signed-in user is kept in the app's
// SharedPreferences ("auth_standin"), so a later start stays signed in.
package com.google.firebase.auth

import android.content.Context
import com.pelridex.duoplay.CustomApplication

class FirebaseAuth private constructor() {

    private val prefs get() = appContext().getSharedPreferences("auth_standin", Context.MODE_PRIVATE)

    val currentUser: FirebaseUser?
        get() = prefs.getString("email", null)?.let { FirebaseUser(it, prefs.getString("name", null), null) }

    /** Signs a local user in; called by com.firebase.ui.auth.KickoffActivity. */
    internal fun signIn(email: String) {
        prefs.edit().putString("email", email).putString("name", email.substringBefore('@')).apply()
    }

    fun signOut() {
        prefs.edit().clear().apply()
    }

    companion object {
        private val instance = FirebaseAuth()

        internal fun appContext(): Context = CustomApplication.getAppContext()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}
