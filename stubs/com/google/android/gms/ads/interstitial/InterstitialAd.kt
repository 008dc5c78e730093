// Stand-in for play-services-ads (not served here): loading always succeeds, and show() displays
// nothing and reports the ad as dismissed; callbacks are posted to the main looper.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback

class InterstitialAd private constructor() {

    private var callback: FullScreenContentCallback? = null

    fun setFullScreenContentCallback(callback: FullScreenContentCallback?) {
        this.callback = callback
    }

    fun show(activity: Activity) {
        main.post { callback?.onAdDismissedFullScreenContent() }
    }

    companion object {
        private val main = Handler(Looper.getMainLooper())

        @JvmStatic
        fun load(context: Context, adUnitId: String, request: AdRequest, callback: InterstitialAdLoadCallback) {
            main.post { callback.onAdLoaded(InterstitialAd()) }
        }
    }
}
