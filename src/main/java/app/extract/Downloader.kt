package app.extract

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import app.util2.CommonUtils
import com.pelridex.duoplay.decoder.WebJS
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.jsoup.Jsoup
import kotlin.coroutines.resume

object Downloader {

    // Reads a page over HTTP and returns its body. Mode 0 is a plain GET; mode 1 also ignores
    // HTTP error statuses.
    fun fetch(url: String, mode: Int): String {
        val connection = Jsoup.connect(url)
            .userAgent(CommonUtils.randomUserAgent())
            .ignoreContentType(true)
        if (mode == 1) connection.ignoreHttpErrors(true)
        return connection.execute().body()
    }

    // Loads the page in a WebView and returns its HTML once it has finished loading. Must be called
    // on the main thread; null on failure or after 15 s.
    suspend fun download(context: Context, url: String): String? = try {
        withTimeoutOrNull(15_000) {
            suspendCancellableCoroutine { continuation ->
                val webJS = WebJS(context)
                // onPageFinished may fire more than once; only the first result is used.
                webJS.onResult = { if (continuation.isActive) continuation.resume(it) }
                webJS.webView.webViewClient = object : WebViewClient() {
                    override fun onPageFinished(view: WebView, url: String?) {
                        view.loadUrl("javascript:myInterface.returnResult(document.documentElement.outerHTML)")
                    }
                }
                webJS.webView.loadUrl(url)
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
        null
    }
}
