/*
 * Turns a video link into its embed page, fetches it with a fixed mobile user agent and reads the
 * HTML-escaped JSON in its data-options attribute. Its flashvars.metadata string is JSON again,
 * and each entry of that object's videos array becomes one link labelled from the entry's name.
 */
package extractors

import app.extract.Extractor
import app.extract.ExtractResult
import app.extract.VideoLink
import app.ui.iterateObjects
import org.apache.commons.text.StringEscapeUtils
import org.json.JSONObject
import org.jsoup.Jsoup

class OkRuExtractor : Extractor {

    override fun canHandle(link: String): Boolean = link.contains("ok.ru")

    override fun extractLinks(link: String): ExtractResult {
        // Embed links are kept as they are, and others have /video/ swapped, so ".../video/123"
        // becomes ".../videoembed/123".
        val mVideoLink = link.let {
            if (!it.contains("/videoembed/"))
                it.replace("/video/", "/videoembed/") else it
        }

        // The match is non-greedy, so it stops at the first closing quote of the first attribute,
        // and no match makes the !! below throw.
        val linkPattern = Regex("""data-options="(.*?)"""")

        val videoLinks = mutableListOf<VideoLink>()

        Jsoup
            .connect(mVideoLink)
            .userAgent(
                "Mozilla/5.0 (Linux; Android 4.1.1; Galaxy Nexus Build/JRO03C)" +
                        " AppleWebKit/535.19 (KHTML, like Gecko)" +
                        " Chrome/18.0.1025.166 Mobile Safari/535.19")
            .get().html().let { linkPattern.find(it)!!.destructured.component1() }
            .let { string ->
                string
                    .let { StringEscapeUtils.unescapeHtml4(it) }
                    .let { JSONObject(it) }
                    .getJSONObject("flashvars").getString("metadata").let { JSONObject(it) }
                    .getJSONArray("videos").let { iterateObjects(it) }.forEach { obj ->
                        val quality = when (obj.getString("name")) {
                            "mobile" -> "144p"
                            "lowest" -> "240p"
                            "low" -> "360p"
                            "sd" -> "480p"
                            "hd" -> "720p"
                            "full" -> "1080p"
                            "quad" -> "2000p"
                            "ultra" -> "4000p"
                            else -> "Default"
                        }
                        // Names outside the table get "Default", and every entry is kept, so
                        // labels can repeat.
                        videoLinks.add(
                            VideoLink(
                                quality,
                                obj.getString("url")
                            )
                        )
                    }
            }

        // Fetch and parse errors are not caught, so they leave the method.
        val ok = videoLinks.isNotEmpty()

        return ExtractResult(videoLinks, ok)
    }
}
