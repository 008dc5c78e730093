/*
 * Reads a voe.sx page, takes the quoted chunk list passed to uttf0, reassembles and Base64-decodes
 * it, and returns the decoded text as the video URL.
 */
package extractors

import android.util.Base64
import ld.ExtractResult
import ld.Extractor
import ld.RegexGroups
import ld.VideoLink
import java.net.URL

class VoeExtractor : Extractor {
	override fun matches(link: String): Boolean {
		return link.contains("voe.sx")
	}

	override fun fetchLinks(link: String): ExtractResult {
		val content = URL(link).readText()
		val scrapeRegex = "uttf0\\(\\[(['\\w=,]+)\\]\\)"
		val result = scrapeRegex.toRegex().find(content)

		// A page without that call throws IllegalStateException, which this method does not catch.
		val code = result?.destructured?.let { RegexGroups.group(it, 1) } ?: throw IllegalStateException()
		// Example: 'ab','cd' becomes ab,cd, each chunk is reversed to ba and dc, the list order is
		// reversed and joined as dcba.
		val transformed = code.replace("'", "")
			.split(",").map { it.reversed() }.reversed().joinToString("")
		val instructionsList = Base64.decode(transformed, Base64.DEFAULT) .toString(Charsets.UTF_8)

		return ExtractResult(
			scrapedLinks = listOf(VideoLink(
				quality = "default",
				url = instructionsList
			))
		)
	}
}
