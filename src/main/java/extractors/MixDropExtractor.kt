/*
 * Fetches the page, takes the address from its wurl attribute and converts it with toHttps; any
 * exception is printed and reported as a failed result.
 */
package extractors

import app.extract.Downloader
import app.extract.ExtractResult
import app.extract.Extractor
import app.extract.VideoLink
import app.util.toHttps

class MixDropExtractor : Extractor {

    override fun canHandle(link: String): Boolean = link.contains("mixdrop.")

    override fun extractLinks(link: String): ExtractResult {
        return try {
            val url = Downloader.fetch(link, 0).let {
                Regex("""wurl="([\w\.\/\-?=&]+)"""").find(it)?.destructured?.component1()?.toHttps()
            }

            // A missing or blank address still gives one link with an empty url, but ok is then
            // false.
            ExtractResult(listOf(VideoLink("", url ?: "")), url.isNullOrBlank().not())

        } catch (e: Exception) {
            e.printStackTrace()
            ExtractResult(false)
        }
    }
}
