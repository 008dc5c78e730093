package extractors

import app.extract.Downloader
import app.extract.ExtractResult
import app.extract.Extractor
import app.extract.VideoLink
import app.ui.iterateObjects
import org.json.JSONArray

class GoUnlimitedExtractor : Extractor {

    override fun canHandle(link: String): Boolean = link.contains("gounlimited.to")

    override fun extractLinks(link: String): ExtractResult {
        // Rewrite a page link into its embed page
        val realLink = link
            .let { if("/embed-" in it) it else it.trim().trimEnd('/').let { trimmed ->
                when {
                    // A link that ends in the id right after the host, such as
                    // "https://gounlimited.to/abc123", keeps it; others drop the last segment, so
                    // ".../abc123/name" becomes ".../embed-abc123.html".
                    Regex("gounlimited\\.to/\\w+$").containsMatchIn(trimmed) -> trimmed.replace(".to/", ".to/embed-")
                    else -> trimmed.substringBeforeLast("/").replace(".to/", ".to/embed-")
                }
            } + ".html" }

        val videoLinks = mutableListOf<VideoLink>()

        // Captures the JSON array passed to .src(, greedily up to the last "}]" on that line. A page
        // without one is a failure.
        Downloader.fetch(realLink, 0).also { html ->
            (Regex("""\.src\((\[\{.*\}\])""").find(html)?.destructured?.component1() ?: return ExtractResult(false)).let(::JSONArray).let {
                iterateObjects(it)
            }.forEach {
                // A res of 720 gives "720p".
                val quality = "${it.getInt("res")}p"
                videoLinks.add(
                    VideoLink(
                        quality = quality,
                        url = it.getString("src")
                    )
                )
            }
        }

        // A single "videojs7/small3.mp4" source counts as no result
        val ok = videoLinks.size != 1 || !("videojs7/small3.mp4" in videoLinks[0].url)

        return ExtractResult(videoLinks, ok)
    }
}
