/*
 * Fetches a videos.sh page with Jsoup and returns the first {file: "..."} URL on a videos.sh
 * server, or a failed result when no such entry exists.
 */
package extractors

import ld.ExtractResult
import ld.Extractor
import ld.RegexGroups
import ld.VideoLink
import org.jsoup.Jsoup

class VideosShExtractor : Extractor {
	override fun matches(link: String): Boolean {
		return link.contains("videos.sh")
	}

	override fun fetchLinks(link: String): ExtractResult {
		// The space after the colon is optional, and group 1 captures the URL inside the quotes.
		val videoUrlRegex = "\\{file: ?\"(.*s\\d+\\.videos\\.sh.*)\"\\}".toRegex()
		val connection = Jsoup.connect(link)
		val response = connection.execute().body()
		val videoUrlGroups = videoUrlRegex.find(response)?.destructured
		val videoUrl = videoUrlGroups?.let { RegexGroups.group(it, 1) }

		if(videoUrl == null){
			return ExtractResult(
				success = false
			)
		}

		return ExtractResult(
			listOf(
				VideoLink(
					quality = "none",
					url = videoUrl,
					headers = mapOf(
						"disabled" to "true"
					)
				)
			)
		)
	}
}
