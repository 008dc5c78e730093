/*
 * Covers two cases picked by kind. One is a link that already points at a video file, checked only
 * for an HTTP 200 answer; the other is a vudeo.net page whose embed version is scraped for the
 * first quoted URL in a bracketed array. Either way a single link with quality "none" is returned.
 */
package extractors

import core.ExtractResult
import core.Extractor
import core.VideoLink
import org.jsoup.Jsoup

// kind 0 handles direct video files, any other value handles vudeo.net links
class DirectVideoExtractor(private val kind: Int) : Extractor {

    /**
     * For kind 0, mp4upload.com and streamtape links are excluded even when they contain .mp4.
     */
    override fun matches(link: String): Boolean = when (kind) {
        0 -> {
            (link.contains(".mp4") || link.contains(".mkv") || link.contains("vkcache.com")) &&
                    !link.contains("mp4upload.com") &&
                    !link.contains("streamtape")
        }
        else -> {
            link.contains("vudeo.net")
        }
    }

    override fun extract(link: String): ExtractResult {
        when (kind) {
            // Kind 0 does nothing here and falls through to the status check below.
            0 -> {
            }
            else -> {
                val linkTemp: String
                var mLink = link

                // Inserts embed- after the first ".net/" unless the link already holds it, e.g.
                // vudeo.net/abc becomes vudeo.net/embed-abc.
                linkTemp = if (!mLink.contains("embed-"))
                    mLink.replace(".net/", ".net/embed-")
                else
                    mLink


                val reg = Regex("\\[\"([\\w+:/.]+)\"]")
                val doc = Jsoup.connect(linkTemp).get()
                // The !! throws a NullPointerException when the page holds no match.
                val (json) = reg.find(doc.html())!!.destructured
                mLink = json
                return ExtractResult(listOf(VideoLink("none", mLink)))
            }
        }

        // Ignoring HTTP errors and content type lets an error or non-HTML reply reach statusCode,
        // so success means exactly a 200 answer; the link itself is returned unchanged either way.
        return ExtractResult(listOf(VideoLink(quality = "none", url = link)),
            Jsoup.connect(link).apply {
                ignoreHttpErrors(true)
                ignoreContentType(true)
            }.execute().statusCode() == 200)
    }
}
