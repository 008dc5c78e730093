/*
 * Gson model of one page of a JSON results response, with the items and the total page count used
 * for paging.
 */
package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Keep
data class GenreSourceApi(
    @Expose
    @SerializedName("results")
    val results: List<ListItemApi>,
    @Expose
    @SerializedName("total_pages")
    val totalPages: Int,
)
