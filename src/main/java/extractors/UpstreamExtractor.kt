/*
 * Scrapes an upstream.to page for each quoted file entry on an upstream.to server and returns them
 * all as video links, succeeding only when at least one was found.
 */
package extractors

import android.util.Log
import ld.Downloader
import ld.ExtractResult
import ld.Extractor
import ld.VideoLink
import org.json.JSONObject

class UpstreamExtractor() : Extractor {
	override fun matches(link: String): Boolean {
		return link.contains("upstream.to")
	}

	override fun fetchLinks(link: String): ExtractResult {
		// Removing embed- turns an embed link into the page address that is fetched.
		val cleanUrl = link.replace("embed-", "")
		val text = Downloader.fetch(cleanUrl, 1)
		Log.e("Result", text)
		val links = mutableListOf<VideoLink>()

		Regex("(file:\"https?:\\/\\/s\\d+\\.upstream\\.to[\\w:\\/.,]+\")")
			.findAll(text).forEach {
				val (content) = it.destructured
				// The captured file:"..." pair is wrapped in braces so JSONObject can parse it,
				// since its parser accepts the unquoted key.
				val jsonText = "{$content}"
				val srcInfo = JSONObject(jsonText)
				// The captured text holds only the file key, so quality always falls back to HD.
				val quality = srcInfo.optString("label", "HD")
				val videoSrcUrl = srcInfo.getString("file")

				links.add(
					VideoLink(
						quality = quality,
						url = videoSrcUrl
					)
				)
		}

		return ExtractResult(
			scrapedLinks = links,
			success = links.isNotEmpty()
		)
	}
}
