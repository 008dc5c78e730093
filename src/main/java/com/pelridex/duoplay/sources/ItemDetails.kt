/*
 * Detail data scraped by jspoon from a title's page: name, synopsis, poster and cover image.
 * ImageScale searches the whole document for the poster and swaps its size segment for a larger
 * one. ImageCover keeps only the file name of the twitter image and puts it under a wide cover
 * path.
 */
package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import org.jsoup.nodes.Element

import pl.droidsonroids.jspoon.ElementConverter
import pl.droidsonroids.jspoon.annotation.Selector

@Keep
data class ItemDetails(
    @Selector(value = ":root", converter = ImageScale::class) var imageSrc: String = "",
    @Selector(value = "meta[name=twitter:image]", converter = ImageCover::class) var imageCover: String = "",
    @Selector("div.title h2") var name: String = "",
    @Selector("div.overview p") var sinopsis: String = "",
) {

    class ImageCover @Keep constructor() : ElementConverter<String> {
        override fun convert(node: Element, selector: Selector): String {
            // E.g. content ending in /abc.jpg gives the w1920_and_h800_multi_faces base followed
            // by abc.jpg.
            return node.attr("content").let {
                "https://image.tmdb.org/t/p/w1920_and_h800_multi_faces/" + it.substringAfterLast("/")
            }
        }
    }

    class ImageScale @Keep constructor() : ElementConverter<String> {
        override fun convert(node: Element, selector: Selector): String {
            return node.select("div.image_content img[data-src]").run {
                // Returns an empty string when no poster image has data-src, which matches the
                // field's default.
                when (isEmpty()) {
                    true -> ""
                    else -> get(0).attr("data-src").replace("w300_and_h450_bestv2", "w600_and_h900_bestv2")
                }
            }
        }
    }

}
