/*
 * Rewrites a page link into its embed page, fetches it, and returns the mp4 address passed to
 * player.src as one "HD" link that is always marked ok.
 */
package extractors

import app.extract.Downloader
import app.extract.ExtractResult
import app.extract.Extractor
import app.extract.VideoLink

class Mp4UploadExtractor : Extractor {

    override fun canHandle(link: String): Boolean = link.contains("mp4upload.com")

    override fun extractLinks(link: String): ExtractResult {
        // Rewrite a page link into its embed page
        val realLink = link
            .let { if("/embed-" in it) it else it.trim().trimEnd('/').let { trimmed ->
                when {
                    // For example, ".../abc123" becomes ".../embed-abc123.html".
                    Regex("mp4upload\\.com/\\w+$").containsMatchIn(trimmed) -> trimmed.replace(".com/", ".com/embed-")
                    else -> trimmed.substringBeforeLast("/").replace(".com/", ".com/embed-")
                }
            } + ".html" }

        // The capture ends at the last "mp4" that is followed by `");`, and no match makes the !!
        // throw out of extractLinks.
        val builtUrl = Downloader.fetch(realLink, 0)
            .let { Regex("""player\.src\("(.*mp4)"\);""").find(it)?.destructured?.component1()!! }

        return ExtractResult(videoLinks = listOf(VideoLink("HD", builtUrl)), true)
    }
}
