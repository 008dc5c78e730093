package app.ui

import android.content.Context
import android.graphics.drawable.Drawable
import b4.b_2
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.request.RequestOptions
import com.pelridex.duoplay.R
import i3.r_2
import p3.k_2
import p3.p_2

fun <T> RequestBuilder<T>.applyReleaseOptions(): RequestBuilder<T> {
    var then: RequestBuilder<T> = this
    if ("release" == "playstore") {
        val options = RequestOptions()
        options.r(k_2.a, p_2()).O = true
        options.override(56, 78)
        then = then.apply(options)
    }
    return then
}


fun toPortUrl(link: String): m3.g_2 {
    // First number after a path segment, e.g. "/movie/123-name" gives id "123".
    val id = Regex("/\\w+/(\\d+)").find(link)?.destructured?.component1()
    val url = "https://media-host.example/port/${id}.jpg"
    return m3.g_2(url, m3.h_2.a)
}

fun loadWithFallback(context: Context, signature: b_2, vararg links: m3.g_2): RequestBuilder<Drawable> {
    // links must be non-empty, since last() throws otherwise; the last link is tried last and
    // shows ic_image_broken if it fails.
    var request = Glide.with(context).load(links.last()).applyReleaseOptions().signature(signature).e(R.drawable.ic_image_broken)
    // Each earlier link is tried first; on failure the request built so far is used
    for (i in links.size - 2 downTo 0) {
        val fallbackModel = links[i]
        request = Glide.with(context).load(fallbackModel).applyReleaseOptions().signature(signature).error(request)
    }
    return request
}

fun <T> RequestBuilder<T>.onLoadFinished(callback: () -> Unit): RequestBuilder<T> {
    // callback runs on both outcomes; a returns false and b returns true.
    return this.t(object : y3.e_2<T> {
        override fun a(resource: T, model: Any?, target: z3.g_2<T>, dataSource: com.bumptech.glide.load.a_2, isFirstResource: Boolean): Boolean {
            callback()
            return false
        }

        override fun b(e: r_2?, model: Any?, target: z3.g_2<T>, isFirstResource: Boolean): Boolean {
            callback()
            return true
        }
    })
}

/**
 * Same model type as toPortUrl, but with ImageHeaders attached.
 */
fun String.toUrlModel() : m3.g_2 {
    return m3.g_2(this, ImageHeaders)
}
