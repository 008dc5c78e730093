/*
 * Runs the launch screen. onCreate builds the Room database singleton if it is not yet set, starts
 * the ads SDK, preloads an ad and, after a two-second delay, starts remote config initialization
 * with a RemoteConfigCallback bound to this activity. startSignIn opens the FirebaseUI sign-in
 * screen, and its result returns through onActivityResult. A successful sign-in leads to
 * awaitConsentAndProceed, which waits briefly for the ad, shows it, and then replaces this screen
 * with MainActivity.
 */
package com.pelridex.duoplay

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.IdpResponse
import com.google.android.gms.ads.MobileAds
import com.google.firebase.auth.FirebaseAuth
import com.pelridex.duoplay.database.DB
import app.core.AdManager
import app.core.RemoteConfigCallback
import app.core.RemoteConfigHolder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * A simple class to handle launch screen and login
 */
class SplashActivity : AppCompatActivity() {

    /**
     * Method to start sign in
     */
    fun startSignIn() {
        // These permissions are passed only to the Facebook provider; the email and Twitter
        // providers get none.
        val permissions = listOf("public_profile", "email")
        val firstProviderConfig = AuthUI.IdpConfig.EmailBuilder().build()
        val facebookConfig = AuthUI.IdpConfig.FacebookBuilder().setPermissions(permissions).build()
        val twitterConfig = AuthUI.IdpConfig.TwitterBuilder().build()
        val idpConfigs = arrayListOf(firstProviderConfig, facebookConfig, twitterConfig)
        // The result comes back to onActivityResult tagged with RC_SIGN_IN.
        startActivityForResult(
                AuthUI.getInstance().createSignInIntentBuilder()
                        .setAvailableProviders(idpConfigs)
                        .setTheme(R.style.AppTheme_Login)
                        .setLogo(R.mipmap.ic_launcher)
                        .build(),
                RC_SIGN_IN
        )
    }

    /**
     * On activity result
     *
     * @param requestCode Request code
     * @param resultCode Result code
     * @param data Result data
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SIGN_IN) {
            IdpResponse.fromResultIntent(data)
            // A cancelled or failed sign-in, or one that leaves no current user, reopens the
            // sign-in screen instead of going on.
            if (resultCode == RESULT_OK && FirebaseAuth.getInstance().currentUser != null) {
                awaitConsentAndProceed()
            } else {
                startSignIn()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Reading the lateinit INSTANCE before assignment throws
        // UninitializedPropertyAccessException, so the database is built only once per process.
        val dbInitialized = try {
            DB.INSTANCE
            true
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
        if (!dbInitialized) {
            // With destructive fallback, a schema version change that has no migration recreates
            // the database and drops its data.
            DB.INSTANCE = Room.databaseBuilder(
                    CustomApplication.getAppContext(),
                    DB::class.java,
                    "database"
            ).fallbackToDestructiveMigration().build()
        }

        // Initialize the mobile ads SDK
        MobileAds.initialize(applicationContext)

        // Preload Ad
        AdManager.loadAd(this)

        // Touch the remote config holder so it gets initialized
        RemoteConfigHolder

        setContentView(R.layout.activity_login)

        // The coroutine is tied to the lifecycle, so it is cancelled if the activity is destroyed
        // before the 2000 ms delay ends.
        lifecycleScope.launch(Dispatchers.Main) {
            delay(2000)
            val remoteConfig = RemoteConfigHolder.remoteConfig
            remoteConfig.ensureInitialized()
                    .addOnCompleteListener(RemoteConfigCallback(this@SplashActivity))
        }
    }

    fun awaitConsentAndProceed() {
        lifecycleScope.launch(Dispatchers.Main) {
            // Wait up to three seconds for the ad to load
            var waitedMs = 0L
            // Playstore builds skip the wait; otherwise the loop ends when the ad loads or after 30
            // ticks of 100 ms (3000 ms).
            while (!(BuildConfig.BUILD_TYPE == "playstore")
                   && !AdManager.isAdLoaded()
                   && waitedMs < 3000L) {
                delay(100L)
                waitedMs += 100L
            }
            // Does not show the ad or navigate if the activity's scope has been cancelled.
            if (!isActive) return@launch
            AdManager.showAd(this@SplashActivity, BuildConfig.BUILD_TYPE == "playstore") {
                // Finishing first keeps the splash screen out of the back stack once MainActivity
                // opens.
                finish()
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out the sign-in result.
         */
        private const val RC_SIGN_IN = 6654
        const val DEFAULT_VALUE = 0
    }
}
