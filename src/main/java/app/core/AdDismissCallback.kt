package app.core

import android.content.Context
import com.google.android.gms.ads.FullScreenContentCallback

class AdDismissCallback(private val context: Context) : FullScreenContentCallback() {
    override fun onAdDismissedFullScreenContent() {
        // Runs the pending block once, then clears it so a later dismiss can't repeat it.
        AdManager.onAdClosed()
        AdManager.onAdClosed = {}
        // A shown ad can't be shown again; drop it so a fresh one gets loaded
        AdManager.interstitialAd = null
        AdManager.loadAd(context)
    }
}
