package com.pelridex.duoplay.sources

import androidx.annotation.Keep

import cg.b_2

import xf.i_2

import bg.a_2

@Keep
data class ItemDetails(
    @b_2(value = ":root", converter = ImageScale::class) var imageSrc: String = "",
    @b_2(value = "meta[name=twitter:image]", converter = ImageCover::class) var imageCover: String = "",
    @b_2("div.title h2") var name: String = "",
    @b_2("div.overview p") var sinopsis: String = "",
) {

    class ImageCover @Keep constructor() : a_2 {
        /**
         * Only the text after the last slash is kept: "x/y/abc.jpg" becomes the base plus
         * "abc.jpg". A value with no slash is appended whole.
         */
        override fun a(node: i_2, selector: b_2): Any {
            return node.b("content").let {
                "https://image.tmdb.org/t/p/w1920_and_h800_multi_faces/" + it.substringAfterLast("/")
            }
        }
    }

    class ImageScale @Keep constructor() : a_2 {
        override fun a(node: i_2, selector: b_2): Any {
            return node.K("div.image_content img[data-src]").run {
                // Empty when nothing matches. Otherwise only the first match is used, and values
                // without the w300 segment pass through unchanged.
                when (isEmpty()) {
                    true -> ""
                    else -> get(0).b("data-src").replace("w300_and_h450_bestv2", "w600_and_h900_bestv2")
                }
            }
        }
    }

}
