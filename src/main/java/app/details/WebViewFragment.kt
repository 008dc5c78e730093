/*
 * Hosts a WebView that shows the comments page for the details held in the activity-scoped
 * DetailsViewModel. After the view is created, it allows third-party cookies, enables JavaScript
 * and keeps every link navigation inside the WebView. It then observes the details and, for each
 * value, launches loadCommentsTask on the fragment's lifecycle scope. If inflating the layout
 * throws, an error layout is shown instead.
 */
package app.details

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.pelridex.duoplay.R
import kotlinx.coroutines.launch

class WebViewFragment() : Fragment(R.layout.fragment_webview) {
    companion object {
        const val initialFlag = 0
    }

    /**
     * Scoped to the activity, so every fragment of that activity that uses activityViewModels gets
     * this same instance.
     */
    val viewModel by activityViewModels<DetailsViewModel>()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        try {
            with (CookieManager.getInstance()) {
                // Lets this WebView accept cookies from domains other than that of the page it has
                // loaded.
                setAcceptThirdPartyCookies(getView()?.findViewById<WebView>(R.id.webview), true)
            }
            with (getView()?.findViewById<WebView>(R.id.webview)!!) {
                this.isHorizontalScrollBarEnabled = true
                settings.javaScriptEnabled = true
                settings.mixedContentMode =  WebSettings.MIXED_CONTENT_NEVER_ALLOW
                webViewClient = object : WebViewClient() {
                    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                        return shouldOverrideUrlLoading(view, request?.url?.toString())
                    }
                    // Every navigation is loaded in this same WebView and reported as handled, so
                    // links never leave for an outside browser.
                    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                        view?.loadUrl(url ?: "")
                        return true
                    }
                }
            }
            // Each value delivered while the view lifecycle is active starts a new comments load,
            // and observation stops when the view is destroyed.
            viewModel.loadDetails(null).observe(viewLifecycleOwner, Observer { details ->
                lifecycleScope.launch { loadCommentsTask(details) }
            })
        } catch (ex: Exception) {
            ex.localizedMessage
        }
    }

    /**
     * If inflation throws, the error layout is returned so that the fragment still has a view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return try {
            inflater.inflate(R.layout.fragment_webview, container, false)
        } catch (ex: Exception) {
            inflater.inflate(R.layout.fragment_webview_error, container, false)
        }
    }
}
