// Stand-in for play-services-ads (not served here): there is no ad SDK to start.
package com.google.android.gms.ads

import android.content.Context
import android.util.Log

object MobileAds {
    @JvmStatic
    fun initialize(context: Context?) {
        if (context == null) {
            throw IllegalArgumentException("Context cannot be null.")
        }
        Log.i("MobileAds", "Ads stand-in initialized for ${context.packageName}")
    }
}
