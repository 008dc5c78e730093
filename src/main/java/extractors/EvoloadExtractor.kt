/*
 * Loads an evoload page through the app Downloader, blocking the caller, and returns the src of
 * the first video element. Any exception, including the one thrown for a null page, is printed and
 * becomes a failed result.
 */
package extractors

import com.pelridex.duoplay.CustomApplication
import core.Downloader
import core.ExtractResult
import core.Extractor
import core.VideoLink
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup

class EvoloadExtractor : Extractor {

    override fun matches(link: String) = link.contains("evoload.")

    override fun extract(link: String): ExtractResult {
        try {
            val doc = runBlocking(Dispatchers.Main) {
                Downloader.download(CustomApplication.getAppContext(), link)
            } ?: throw IllegalStateException()
            val parse = Jsoup.parse(doc)
            // Shadows the link parameter; attr gives an empty string when there is no video
            // element, so success is then false.
            val link = parse.select("video").attr("src")
            return ExtractResult(listOf(VideoLink("default", link)), link.isNotBlank())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return ExtractResult(false)
    }
}
