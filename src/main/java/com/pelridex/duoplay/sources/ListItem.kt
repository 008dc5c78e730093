package com.pelridex.duoplay.sources

import android.graphics.drawable.Drawable

import androidx.annotation.Keep
import androidx.recyclerview.widget.u_2

import cg.b_2

import com.bumptech.glide.h_2
import com.google.common.collect.f_2

import app.ui.loadWithFallback
import app.ui.toPortUrl
import app.ui.toUrlModel
import app.util.toTmdbUrl

import mc.a_2
import mc.c_2

@Keep
data class ListItem(
    @a_2
    @c_2("link")
    @b_2(value = "a:not([class])", attr = "href")
    var link: String = "",
    @a_2
    @c_2("imageSrc")
    @b_2(value = "img[src]", attr = "src")
    var imageSrc: String = "",
) {
    /**
     * Built once on first access and then reused. Being declared in the body, it is left out of
     * equals and copy.
     */
    val imageRequest: h_2<Drawable> by lazy {
            loadWithFallback(
                f_2.c(),
                b4.b_2(link),
                toUrlModel(toTmdbUrl(imageSrc)),
                toPortUrl(link)
            )
    }

    companion object {
        /**
         * Both checks use data-class equality, so a change to either link or imageSrc makes the
         * items differ.
         */
        val DIFF = object : u_2.e_2<ListItem>() {
            override fun a(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
            override fun b(oldItem: ListItem, newItem: ListItem): Boolean = oldItem == newItem
        }
    }
}
