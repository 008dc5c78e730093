/*
 * One list entry, filled by jspoon from HTML or by Gson from JSON, that carries a link and an
 * image source. It builds its Glide request lazily with loadWithFallback, using the app context,
 * the link as cache key, a model built from imageSrc and a URL built from the link. DIFF lets list
 * adapters compare entries.
 */
package com.pelridex.duoplay.sources

import android.graphics.drawable.Drawable

import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil

import pl.droidsonroids.jspoon.annotation.Selector

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.signature.ObjectKey
import com.pelridex.duoplay.CustomApplication

import app.ui.loadWithFallback
import app.ui.toPortUrl
import app.ui.toUrlModel
import app.util.toTmdbUrl

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ListItem(
    @Expose
    @SerializedName("link")
    @Selector(value = "a:not([class])", attr = "href")
    var link: String = "",
    @Expose
    @SerializedName("imageSrc")
    @Selector(value = "img[src]", attr = "src")
    var imageSrc: String = "",
) {
    /**
     * lazy builds the request once, on first access, so later changes to link or imageSrc do not
     * reach it. Because it sits outside the constructor, it is also left out of equals.
     */
    val imageRequest: RequestBuilder<Drawable> by lazy {
            loadWithFallback(
                CustomApplication.getAppContext(),
                ObjectKey(link),
                toUrlModel(toTmdbUrl(imageSrc)),
                toPortUrl(link)
            )
    }

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<ListItem>() {
            // Both checks compare link and imageSrc, so an item whose image changes counts as a
            // different item.
            override fun areItemsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
            override fun areContentsTheSame(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
        }
    }
}
