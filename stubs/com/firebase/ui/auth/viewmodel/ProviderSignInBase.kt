// Stand-in for firebase-ui-auth (not served here): signs the local user with the given e-mail in
// for a provider and ends the sign-in screen with RESULT_OK.
package com.firebase.ui.auth.viewmodel

import android.app.Activity
import com.firebase.ui.auth.IdpResponse
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.google.firebase.auth.FirebaseAuth

class ProviderSignInBase(private val email: String) {
    fun startSignIn(auth: FirebaseAuth, activity: AuthMethodPickerActivity, providerId: String) {
        auth.signIn(email)
        activity.setResult(Activity.RESULT_OK, IdpResponse(email, providerId).toIntent())
        activity.finish()
    }
}
