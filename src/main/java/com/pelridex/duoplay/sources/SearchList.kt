package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import pl.droidsonroids.jspoon.annotation.Selector

/**
 * One page of the site's search results.
 */
@Keep
class SearchList {
    @Selector("div.card")
    var results: List<SearchItem> = emptyList()
}
