/*
 * Holds at most one interstitial ad and routes a caller's continuation through it. loadAd requests
 * an ad only while none is held; AdLoadCallback stores the loaded ad and attaches
 * AdDismissCallback, which runs onAdClosed, resets it, clears the ad and loads the next one.
 * showAd either shows the held ad, parking its block in onAdClosed until dismissal, or runs the
 * block at once.
 */
package app.core

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdManager {
    var interstitialAd: InterstitialAd? = null
    var onAdClosed: () -> Unit = NoOpCallback

    object DefaultShowBlock : () -> Unit {
        override fun invoke() {}
    }

    object NoOpCallback : () -> Unit {
        override fun invoke() {}
    }

    fun isAdLoaded(): Boolean = interstitialAd != null

    fun showAd(activity: Activity, force: Boolean = false, block: () -> Unit = DefaultShowBlock) {
        if (isAdLoaded() && !force) {
            if (!isAdLoaded()) {
                loadAd(activity)
                block()
            } else {
                // The block is not run here; it waits in onAdClosed until AdDismissCallback or a
                // failed load invokes it.
                onAdClosed = block
                interstitialAd?.show(activity)
            }
        } else {
            // When force is true or no ad is loaded, the block runs immediately and no ad is
            // shown.
            block()
        }
    }

    fun loadAd(context: Context) {
        // A held ad blocks any new request, so the ad must be set to null first, as
        // AdDismissCallback does.
        if (!isAdLoaded()) {
            val adRequest = AdRequest.Builder().build()
            InterstitialAd.load(
                context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
                adRequest,
                AdLoadCallback(context)
            )
        }
    }

    class AdLoadCallback(private val context: Context) : InterstitialAdLoadCallback() {
        /**
         * A failed load still runs and clears any pending continuation, then requests a new ad
         * straight away.
         */
        override fun onAdFailedToLoad(error: LoadAdError) {
            onAdClosed.invoke()
            onAdClosed = {}
            loadAd(context)
        }

        override fun onAdLoaded(ad: InterstitialAd) {
            interstitialAd = ad
            ad.setFullScreenContentCallback(AdDismissCallback(context))
        }
    }
}
