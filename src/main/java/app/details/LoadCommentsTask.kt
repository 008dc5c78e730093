/*
 * Once details are present, builds the comments URL from viewModel.link and loads it into the
 * fragment's WebView; null details do nothing.
 */
package app.details

import android.webkit.WebView
import com.pelridex.duoplay.R
import com.pelridex.duoplay.sources.ItemDetails

internal suspend fun WebViewFragment.loadCommentsTask(details: ItemDetails?) {
    if (details == null) return
    val webView = view?.findViewById<WebView>(R.id.webview)
    val linkFacebook = commentsUrlTask(viewModel.link)
    webView!!.loadUrl(linkFacebook)
}
