package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import mc.a_2
import mc.c_2

/**
 * Neither field has a default or is nullable in Kotlin.
 */
@Keep
data class GenreSourceApi(
    @a_2
    @c_2("results")
    val results: List<ListItemApi>,
    @a_2
    @c_2("total_pages")
    val totalPages: Int,
)
