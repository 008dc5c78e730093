package com.pelridex.duoplay

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.os.RemoteException
import com.firebase.ui.auth.KickoffActivity
import com.google.android.gms.internal.ads.be_2
import com.google.android.gms.internal.ads.ie_2
import com.google.android.gms.internal.ads.k9_2
import com.google.firebase.auth.FirebaseAuth
import com.pelridex.duoplay.database.DB
import app.core.AdManager
import app.core.RemoteConfigHolder
import f.i_2
import h1.a0_2
import java.util.ArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import m7.ig_2
import m7.jh
import m7.ph
import m7.rg
import pb.y_2
import u9.d_2
import x4.f_2
import z4.o_2

/**
 * A simple class to handle launch screen and login
 */
class SplashActivity : i_2() {

    /**
     * Method to start sign in
     */
    fun startSignIn() {
        val firstProviderConfig = x4.b_2.b_3.e_2().a()
        val facebookBuilder: x4.b_2.b_3.b_4 = x4.b_2.b_3.d_2()
        val permissions = listOf("public_profile", "email")
        facebookBuilder.a.putStringArrayList("extra_facebook_permissions", ArrayList(permissions))
        val facebookConfig = facebookBuilder.a()
        val twitterParams = Bundle()
        // Twitter is accepted only if it appears in one of the two provider sets; otherwise
        // building the configs fails here, before any UI opens.
        if (!x4.b_2.c.contains("twitter.com") && !x4.b_2.d.contains("twitter.com")) {
            throw IllegalArgumentException("Unknown provider: twitter.com")
        }
        e5.c_2.b("twitter.com", "The provider ID cannot be null.")
        e5.c_2.b("Twitter", "The provider name cannot be null.")
        twitterParams.putString("generic_oauth_provider_id", "twitter.com")
        twitterParams.putString("generic_oauth_provider_name", "Twitter")
        twitterParams.putInt("generic_oauth_button_id", R.layout.fui_idp_button_twitter)
        val twitterConfig = x4.b_2.b_3("twitter.com", twitterParams, null)
        val idpConfigs = arrayListOf(firstProviderConfig, facebookConfig, twitterConfig)

        val authUi = x4.b_2.b(d_2.c())
        val selectedProviders = ArrayList<x4.b_2.b_3>()
        val themeApp = authUi.a
        themeApp.a()
        val themeContext: Context = themeApp.a
        try {
            // The login theme must resolve to a style resource; a missing id is turned into the
            // same IllegalArgumentException.
            if ("style" != themeContext.resources.getResourceTypeName(R.style.AppTheme_Login)) {
                throw IllegalArgumentException(String.format("theme identifier is unknown or not a style definition"))
            }
        } catch (e: Resources.NotFoundException) {
            throw IllegalArgumentException(String.format("theme identifier is unknown or not a style definition"))
        }
        e5.c_2.b(idpConfigs, "idpConfigs cannot be null")
        // A list whose only entry is the guest provider is rejected, because that case needs no
        // sign-in UI.
        if (idpConfigs.size == 1 && idpConfigs[0].c == "anonymous") {
            throw IllegalStateException("Sign in as guest cannot be the only sign in method. In this case, sign the user in anonymously your self; no UI is needed.")
        }
        selectedProviders.clear()
        for (config in idpConfigs) {
            // Duplicates are found through contains, so a provider that equals an earlier one
            // aborts the whole sign-in.
            if (selectedProviders.contains(config)) {
                throw IllegalArgumentException("Each provider can only be set once. " + config.c + " was set twice.")
            }
            selectedProviders.add(config)
        }
        // Fall back to the default provider when none was chosen
        if (selectedProviders.isEmpty()) {
            selectedProviders.add(x4.b_2.b_3.c_2().a())
        }
        val contextApp = authUi.a
        contextApp.a()
        val launchContext = contextApp.a
        val nameApp = authUi.a
        nameApp.a()
        val appName = nameApp.b
        val flowParameters = y4.b_2(
                appName, selectedProviders, null, R.style.AppTheme_Login,
                R.mipmap.ic_launcher, null, null, false, false, false, false, false, null, null,
                null
        )
        // RC_SIGN_IN ties this request to the branch in onActivityResult.
        startActivityForResult(
                a5.c_2.b0(launchContext, KickoffActivity::class.java, flowParameters),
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
            f_2.b(data)
            // Both a RESULT_OK code and a signed-in user are required; a cancel or failure reopens
            // sign-in, so the user cannot get past this screen without signing in.
            if (resultCode == RESULT_OK && FirebaseAuth.getInstance().f != null) {
                awaitConsentAndProceed()
            } else {
                startSignIn()
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The database is built only once per process and then reused by later launches of this
        // activity.
        if (DB.getInstance() == null) {
            val builder = a0_2.a(
                    CustomApplication.appContext,
                    DB::class.java,
                    "database"
            )
            builder.h = false
            builder.i = true
            DB.setInstance(builder.b() as DB)
        }

        // Initialize the mobile ads SDK
        val context: Context? = applicationContext
        val settingManager = rg.a()
        synchronized(settingManager.b) {
            // d is set before the work starts, so this block runs at most once even if a later
            // step fails.
            if (!settingManager.d && !settingManager.e) {
                settingManager.d = true
                if (context == null) {
                    throw IllegalArgumentException("Context cannot be null.")
                }
                try {
                    if (ie_2.s == null) {
                        ie_2.s = ie_2(8, null)
                    }
                    ie_2.s.o0(context, null)
                    settingManager.c(context)
                    settingManager.c.i4(k9_2())
                    settingManager.c.b()
                    settingManager.c.m4(null, k7.b_2<Any?>(null))
                    ph.a(context)
                    val initFlag: jh<Boolean> = ph.i3
                    if (!ig_2.d.c.a(initFlag) && !settingManager.b().endsWith("0")) {
                        i.a_2.A("Google Mobile Ads SDK initialization functionality unavailable for this session. Ad requests can be made at any time.")
                        settingManager.g = be_2(settingManager)
                    }
                } catch (e: RemoteException) {
                    i.a_2.I("MobileAdsSettingManager initialization failed", e)
                }
            }
        }

        // Preload Ad
        AdManager.loadAd(this)

        // Touch the remote config holder so it gets initialized
        RemoteConfigHolder

        setContentView(R.layout.activity_login)

        i.a_2.f(this).launch(Dispatchers.Main) {
            // Remote config is fetched 2000 ms after the layout is shown.
            delay(2000)
            val remoteConfig = RemoteConfigHolder.remoteConfig
            val activatedTask = remoteConfig.d.b()
            val defaultsTask = remoteConfig.e.b()
            val fetchedTask = remoteConfig.c.b()
            val infoTask = h8.l_2.c(remoteConfig.b, pb.e_2(remoteConfig))
            h8.l_2.g(
                    activatedTask, defaultsTask, fetchedTask, infoTask,
                    remoteConfig.i.K(), remoteConfig.i.a(false)
            ).i(remoteConfig.b, y_2(infoTask, 1))
                    .c(o_2(this@SplashActivity))
        }
    }

    fun awaitConsentAndProceed() {
        i.a_2.f(this).launch(Dispatchers.Main) {
            // Wait up to three seconds for the ad to load
            var waitedMs = 0L
            // The left-hand test is always false, so the loop ends when the ad loads or after 30
            // ticks of 100 ms (3000 ms).
            while (!("release" == "playstore")
                   && !AdManager.isAdLoaded
                   && waitedMs < 3000L) {
                delay(100L)
                waitedMs += 100L
            }
            // If the coroutine was cancelled while waiting, no ad is shown and nothing is
            // navigated.
            if (!isActive) return@launch
            AdManager.showAd(this@SplashActivity, "release" == "playstore") {
                // Finishing first keeps the splash screen off the back stack.
                finish()
                startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            }
        }
    }

    companion object {
        private const val RC_SIGN_IN = 6654
        const val DEFAULT_VALUE = 0
    }
}
