// Stand-in for firebase-ui-auth (not served here): the sign-in result carried by KickoffActivity's
// result Intent.
package com.firebase.ui.auth

import android.content.Intent

class IdpResponse internal constructor(val email: String?, val providerType: String) {

    internal fun toIntent(): Intent = Intent()
        .putExtra(EXTRA_EMAIL, email)
        .putExtra(EXTRA_PROVIDER, providerType)

    companion object {
        private const val EXTRA_EMAIL = "extra_idp_response_email"
        private const val EXTRA_PROVIDER = "extra_idp_response_provider"

        @JvmStatic
        fun fromResultIntent(resultIntent: Intent?): IdpResponse? {
            // Rebuilt from two string extras, unlike the library, which reads one parcelable
            // extra.
            val provider = resultIntent?.getStringExtra(EXTRA_PROVIDER) ?: return null
            return IdpResponse(resultIntent.getStringExtra(EXTRA_EMAIL), provider)
        }
    }
}
