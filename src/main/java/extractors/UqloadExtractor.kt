/*
 * Builds the uqload embed page URL, reads that page and takes the first quoted URL matching the
 * video pattern; a page without a match gives a failed result.
 */
package extractors

import ld.ExtractResult
import ld.Extractor
import ld.RegexGroups
import ld.VideoLink
import java.net.URL

class UqloadExtractor : Extractor {
    override fun matches(link: String): Boolean {
        return link.contains("uqload.")
    }

    override fun fetchLinks(link: String): ExtractResult {
        val embedUrl = when(link.contains("/embed-")) {
            true -> link
            else -> {
                val file = link.trim().trimEnd('/').substringAfterLast("/")
                val withoutFile = link.trim().trimEnd('/').substringBeforeLast("/")
                "$withoutFile/embed-$file.html"
            }
        }

        val content = URL(embedUrl).readText()
        // Matches a quoted http URL containing m followed by digits, then uqload and /v.
        val regex = "\"(http.*m\\d+.*uqload.*\\/v.*)\""
        val result = regex.toRegex().find(content)?.destructured ?: return ExtractResult(false)
        val videoSrc = RegexGroups.group(result, 1)
        return ExtractResult(
            scrapedLinks = listOf(VideoLink(quality = "default", url = videoSrc)),
            success = videoSrc.isNotBlank()
        )
    }
}
