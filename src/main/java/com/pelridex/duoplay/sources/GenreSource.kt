/*
 * Holds one page of a genre listing, filled by jspoon from HTML or by Gson from JSON. itemType
 * gives Gson the runtime type it needs to deserialise the class.
 */
package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import java.lang.reflect.Type

import pl.droidsonroids.jspoon.annotation.Selector

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import com.google.gson.reflect.TypeToken

@Keep
class GenreSource {

    /**
     * Read from the data-next-page attribute of the load-more link.
     */
    @Selector(attr = "data-next-page", value = "a.load_more")
    var nextPage: String? = null

    @Expose
    @SerializedName("list")
    @Selector("li.item")
    var list: List<ListItem> = emptyList()

    companion object {
        val itemType: Type = object : TypeToken<GenreSource>() {}.type
    }
}
