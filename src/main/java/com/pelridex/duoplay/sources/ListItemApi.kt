/*
 * Gson model of one result entry with an id, media type and poster path, from which it derives a
 * relative link and a full poster URL. Code outside the class sets the Glide request through
 * setImageRequest, and that must happen before getImageRequest reads it.
 */
package com.pelridex.duoplay.sources

import android.graphics.drawable.Drawable

import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil

import com.bumptech.glide.RequestBuilder

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class ListItemApi(
    @Expose
    @SerializedName("id")
    var id: Int,
    @Expose
    @SerializedName("media_type")
    var type: String,
    @Expose
    @SerializedName("poster_path")
    var imagePath: String,
) {
    /**
     * E.g. type movie and id 12 give /movie/12?language=es.
     */
    val link: String get() = "/$type/$id?language=es"

    private lateinit var imageRequest: RequestBuilder<Drawable>
    /**
     * Throws UninitializedPropertyAccessException if called before setImageRequest.
     */
    fun getImageRequest() = imageRequest
    fun setImageRequest(request: RequestBuilder<Drawable>) { imageRequest = request }
    /**
     * imagePath is appended as it is, e.g. /x.jpg gives .../w600_and_h900_bestv2/x.jpg.
     */
    val imageSrc: String get() = "https://www.themoviedb.org/t/p/w600_and_h900_bestv2$imagePath"

    companion object {
        val DIFF = object : DiffUtil.ItemCallback<ListItemApi>() {
            // Data-class equality covers only id, type and imagePath, not the image request.
            override fun areItemsTheSame(oldItem: ListItemApi, newItem: ListItemApi): Boolean = oldItem == newItem
            override fun areContentsTheSame(oldItem: ListItemApi, newItem: ListItemApi): Boolean = oldItem == newItem
        }
    }
}
