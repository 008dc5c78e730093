/*
 * Resolves a streamtape or strtape link to a direct video URL. It downloads the embed page, reads
 * link text from a matching div, prepends a scheme and follows redirects to the final address.
 * Every exception, including a missing div, is caught and turned into a failed result.
 */
package extractors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ld.Downloader
import ld.ExtractResult
import ld.Extractor
import ld.VideoLink
import org.jsoup.Jsoup

class StreamtapeExtractor : Extractor {
    override fun matches(link: String): Boolean {
        return link.contains("streamtape.com") || link.contains("strtape.site")
    }

	override fun fetchLinks(link: String): ExtractResult {
		return try {
			val target = runBlocking {
				val html = withContext(Dispatchers.Main) {
					Downloader.download(com.pelridex.duoplay.CustomApplication.getAppContext(), link)
				}
				val doc = Jsoup.parse(html)
				// The selector matches a div whose id fits the regex; when none exists the
				// non-null assertion throws and the catch below reports failure.
				doc.select("div[id~=[video]{5,}[link]{4,}]")
					.firstOrNull()!!.textNodes().first().text()
			}
			// Only the scheme is prepended, so the scraped text must begin with // to form a valid
			// URL.
			val targetUrl = "https:$target"
			val connection = Jsoup.connect(targetUrl)
			connection.ignoreContentType(true)
			// follow redirects
			connection.followRedirects(true)

			val streamtapeUrl = connection.execute().url().toString()
			// Landing on this file rejects the link: error throws and the catch returns success =
			// false.
			if (streamtapeUrl.contains("streamtape_do_not_delete.mp4")) {
				error("Check failed.")
			}
			ExtractResult(
				listOf(VideoLink(
					quality = "",
					url = streamtapeUrl,
				))
			)
		} catch (e: Exception) {
			e.printStackTrace()

			ExtractResult(
				success = false
			)
		}
	}
}
