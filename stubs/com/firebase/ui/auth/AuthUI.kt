// Stand-in for firebase-ui-auth (not served here): builds the Intent that opens KickoffActivity,
// the local e-mail sign-in screen.
package com.firebase.ui.auth

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import com.google.firebase.auth.FirebaseAuth

class AuthUI private constructor() {

    fun createSignInIntentBuilder() = SignInIntentBuilder()

    class SignInIntentBuilder internal constructor() {
        private val selectedProviders = ArrayList<IdpConfig>()
        private var theme = 0
        private var logo = 0

        fun setAvailableProviders(idpConfigs: List<IdpConfig>) = apply {
            if (idpConfigs.size == 1 && idpConfigs[0].providerId == "anonymous") {
                throw IllegalStateException("Sign in as guest cannot be the only sign in method. In this case, sign the user in anonymously your self; no UI is needed.")
            }
            selectedProviders.clear()
            for (config in idpConfigs) {
                if (selectedProviders.contains(config)) {
                    throw IllegalArgumentException("Each provider can only be set once. " + config.providerId + " was set twice.")
                }
                selectedProviders.add(config)
            }
        }

        fun setTheme(theme: Int) = apply {
            val themeContext: Context = FirebaseAuth.appContext()
            try {
                if ("style" != themeContext.resources.getResourceTypeName(theme)) {
                    throw IllegalArgumentException(String.format("theme identifier is unknown or not a style definition"))
                }
            } catch (e: Resources.NotFoundException) {
                throw IllegalArgumentException(String.format("theme identifier is unknown or not a style definition"))
            }
            this.theme = theme
        }

        fun setLogo(logo: Int) = apply { this.logo = logo }

        fun build(): Intent {
            // Fall back to the default provider when none was chosen
            if (selectedProviders.isEmpty()) {
                selectedProviders.add(IdpConfig.EmailBuilder().build())
            }
            // Only the theme, logo and provider ids go into the Intent, so each provider's
            // settings (such as the Facebook permissions) are dropped here, while the library
            // hands its sign-in screen one parcelable set of flow parameters that keeps them.
            return Intent(FirebaseAuth.appContext(), KickoffActivity::class.java)
                .putExtra(KickoffActivity.EXTRA_THEME, theme)
                .putExtra(KickoffActivity.EXTRA_LOGO, logo)
                .putStringArrayListExtra(KickoffActivity.EXTRA_PROVIDERS, ArrayList(selectedProviders.map { it.providerId }))
        }
    }

    /** A provider and its settings; two configs of one provider are equal. */
    class IdpConfig private constructor(val providerId: String, val params: Bundle) {
        override fun equals(other: Any?) = other is IdpConfig && other.providerId == providerId
        override fun hashCode() = providerId.hashCode()

        class EmailBuilder {
            fun build() = IdpConfig("password", Bundle())
        }

        class FacebookBuilder {
            private val params = Bundle()
            fun setPermissions(permissions: List<String>) = apply {
                params.putStringArrayList("extra_facebook_permissions", ArrayList(permissions))
            }
            fun build() = IdpConfig("facebook.com", params)
        }

        class TwitterBuilder {
            fun build(): IdpConfig {
                val twitterParams = Bundle()
                twitterParams.putString("generic_oauth_provider_id", "twitter.com")
                twitterParams.putString("generic_oauth_provider_name", "Twitter")
                return IdpConfig("twitter.com", twitterParams)
            }
        }
    }

    companion object {
        private val instance = AuthUI()

        @JvmStatic
        fun getInstance(): AuthUI = instance
    }
}
