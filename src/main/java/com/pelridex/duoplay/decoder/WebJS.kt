/*
 * Wraps a JavaScript-enabled WebView whose page can call myInterface.returnResult to send a string
 * back to the Kotlin onResult callback.
 */
package com.pelridex.duoplay.decoder

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView

import androidx.annotation.Keep

class WebJS(
    context: Context
) {

    var onResult: ((String) -> Unit)? = null
    val webView = WebView(context)

    init {
        webView.settings.javaScriptEnabled = true
        // The lambda reads onResult at call time, so the callback can be set after construction.
        webView.addJavascriptInterface(JSInterface { onResult?.invoke(it) }, "myInterface")
    }

    @Keep
    class JSInterface(private val callback: (String) -> Unit) {
        @JavascriptInterface
        fun returnResult(result: String) {
            callback(result)
        }
    }
}
