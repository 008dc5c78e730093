/*
 * Maps one search result card's link and poster attributes through jspoon selectors; DIFF lets
 * list adapters compare items.
 */
package com.pelridex.duoplay.sources

import androidx.annotation.Keep
import androidx.recyclerview.widget.DiffUtil

import pl.droidsonroids.jspoon.annotation.Selector

/**
 * A search result: the title's page path and its poster path.
 */
@Keep
data class SearchItem(
    @Selector(value = "a.result", attr = "href") var link: String = "",
    @Selector(value = "img.poster", attr = "src") var image: String = "",
) {
    companion object {
        val DIFF = object : DiffUtil.ItemCallback<SearchItem>() {
            // Rows are the same title when their links match, so a changed poster keeps the row
            // and only rebinds its contents.
            override fun areItemsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean = oldItem.link == newItem.link
            override fun areContentsTheSame(oldItem: SearchItem, newItem: SearchItem): Boolean = oldItem == newItem
        }
    }
}
