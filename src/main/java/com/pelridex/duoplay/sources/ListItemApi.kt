package com.pelridex.duoplay.sources

import android.graphics.drawable.Drawable

import androidx.annotation.Keep
import androidx.recyclerview.widget.u_2

import com.bumptech.glide.h_2

import mc.a_2
import mc.c_2

@Keep
data class ListItemApi(
    @a_2
    @c_2("id")
    var id: Int,
    @a_2
    @c_2("media_type")
    var type: String,
    @a_2
    @c_2("poster_path")
    var imagePath: String,
) {
    /**
     * type "movie" with id 42 gives "/movie/42?language=es".
     */
    val link: String get() = "/$type/$id?language=es"

    /**
     * Reading this before it is assigned throws. Being declared in the body, it is not part of
     * equality.
     */
    lateinit var imageRequest: h_2<Drawable>
    /**
     * No separator is added, so imagePath must carry its own leading slash.
     */
    val imageSrc: String get() = "https://www.themoviedb.org/t/p/w600_and_h900_bestv2$imagePath"

    companion object {
        val DIFF = object : u_2.e_2<ListItemApi>() {
            override fun a(oldItem: ListItemApi, newItem: ListItemApi): Boolean = oldItem == newItem
            override fun b(oldItem: ListItemApi, newItem: ListItemApi): Boolean = oldItem == newItem
        }
    }
}
