package extractors

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import ld.Downloader
import ld.ExtractResult
import ld.Extractor
import ld.VideoLink

/**
 * Handles both host names this extractor accepts.
 */
class StreamtapeExtractor : Extractor {
    override fun matches(link: String): Boolean {
        return link.contains("streamtape.com") || link.contains("strtape.site")
    }

	override fun fetchLinks(link: String): ExtractResult {
		return try {
			val target = runBlocking {
				val html = withContext(Dispatchers.Main) {
					Downloader.download(com.google.common.collect.f_2.c(), link)
				}
				val doc = uf.c_2.b(html)
				doc.K("div[id~=[video]{5,}[link]{4,}]")
					.firstOrNull()!!.M().first().B()
			}
			// The scraped value has no scheme, so it must start with "//" to become a valid https
			// URL.
			val targetUrl = "https:$target"
			val connection = uf.c_2.a(targetUrl) as vf.c_2
			connection.d(true)
			// follow redirects
			(connection.a as vf.c_2.c_3).g = true

			val streamtapeUrl = (connection.b() as vf.c_2.b_2).a.toString()
			// A redirect to this placeholder file means there is no real video, so it counts as
			// failure.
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
			// Any exception, including no matching div, gives an unsuccessful result.
			e.printStackTrace()

			ExtractResult(
				sucess = false
			)
		}
	}
}
