// Stand-in for firebase-ui-auth (not served here): the base of the sign-in screen, which hands out
// the auth instance that providers sign in with.
package com.firebase.ui.auth.ui.idp

import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.auth.FirebaseAuth

open class AuthMethodPickerActivity : AppCompatActivity() {
    fun getAuth(): FirebaseAuth = FirebaseAuth.getInstance()
}
