package app.ui

import app.util2.CommonUtils
import com.bumptech.glide.load.model.Headers

/**
 * Sends a freshly picked browser user agent with each image request.
 */
object ImageHeaders : Headers {
    override fun getHeaders(): Map<String, String> = mapOf("User-Agent" to CommonUtils.randomUserAgent())
}
