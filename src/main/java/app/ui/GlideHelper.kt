/*
 * Glide helpers: build-specific sizing, a chain of fallback URLs that ends in a broken-image
 * drawable, a load-finished callback, and conversions from strings to GlideUrl models.
 */
package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.Headers
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.signature.ObjectKey
import com.pelridex.duoplay.BuildConfig
import com.pelridex.duoplay.R

fun <T> RequestBuilder<T>.applyReleaseOptions(): RequestBuilder<T> {
    var then: RequestBuilder<T> = this
    // Only the playstore build type centres images inside and overrides their size to 56 by 78
    // pixels; other builds return the request unchanged.
    if (BuildConfig.BUILD_TYPE == "playstore") {
        val options = RequestOptions()
        options.centerInside()
        options.override(56, 78)
        then = then.apply(options)
    }
    return then
}


fun toPortUrl(link: String): GlideUrl {
    // Captures the digits after the first path segment, so "/movie/550" yields "550" and the URL
    // ends in "port/550.jpg".
    val id = Regex("/\\w+/(\\d+)").find(link)?.destructured?.component1()
    val url = "https://media-host.example/port/${id}.jpg"
    return GlideUrl(url, Headers.DEFAULT)
}

fun loadWithFallback(context: Context, signature: ObjectKey, vararg links: GlideUrl): RequestBuilder<Drawable> {
    // The chain is built from the end: the last link falls back to the broken-image drawable and
    // each earlier link falls back to the chain after it, so links A, B, C load in the order A, B,
    // C, then the drawable; an empty links array makes last() throw.
    var request = Glide.with(context).load(links.last()).applyReleaseOptions().signature(signature).error(R.drawable.ic_image_broken)
    // Each earlier link is tried first; on failure the request built so far is used
    for (i in links.size - 2 downTo 0) {
        val fallbackModel = links[i]
        request = Glide.with(context).load(fallbackModel).applyReleaseOptions().signature(signature).error(request)
    }
    return request
}

fun <T> RequestBuilder<T>.onLoadFinished(callback: () -> Unit): RequestBuilder<T> {
    // callback runs on both outcomes; onResourceReady returns false and onLoadFailed returns true.
    return this.listener(object : RequestListener<T> {
        override fun onResourceReady(resource: T, model: Any?, target: Target<T>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            callback()
            return false
        }

        // Returning true marks the failure as handled, so Glide does not pass it on to the target.
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<T>?, isFirstResource: Boolean): Boolean {
            callback()
            return true
        }
    })
}

fun String.toUrlModel() : GlideUrl {
    return GlideUrl(this, ImageHeaders)
}

/**
 * JvmName keeps this top-level function from clashing on the JVM with the extension above, since
 * both take a single String.
 */
@JvmName("toUrlModelOf") fun toUrlModel(link: String): GlideUrl = link.toUrlModel()

/**
 * The image URL as a Glide model whose requests carry a random browser user agent (ImageHeaders).
 */
fun String.withRandomUA(): GlideUrl = toUrlModel()
