// Stand-in for play-services-ads (not served here): why an ad failed to load.
package com.google.android.gms.ads

class LoadAdError(val code: Int, val message: String)
