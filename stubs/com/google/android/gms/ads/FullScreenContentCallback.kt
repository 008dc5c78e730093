// Stand-in for play-services-ads (not served here): events of a full-screen ad.
package com.google.android.gms.ads

open class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
}
