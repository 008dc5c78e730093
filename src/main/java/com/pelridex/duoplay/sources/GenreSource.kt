package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import java.lang.reflect.Type

import cg.b_2

import mc.c_2

import rc.a_2

@Keep
class GenreSource {

    @b_2(attr = "data-next-page", value = "a.load_more")
    var nextPage: String? = null

    @mc.a_2
    @c_2("list")
    @b_2("li.item")
    var list: List<ListItem> = emptyList()

    companion object {
        val itemType: Type = object : a_2<GenreSource>() {}.b
    }
}
