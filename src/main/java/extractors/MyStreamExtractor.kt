/*
 * Downloads the page on the main dispatcher, blocking the caller until it returns, then turns each
 * source element's src into a link named opt0, opt1 and so on, in page order. A null download or
 * any exception gives a failed result.
 */
package extractors

import app.extract.Downloader
import app.extract.ExtractResult
import app.extract.Extractor
import app.extract.VideoLink
import com.pelridex.duoplay.CustomApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup

class MyStreamExtractor : Extractor {

    override fun canHandle(link: String): Boolean = (link.contains("mstream.") || link.contains("embed.mystream.to"))

    override fun extractLinks(link: String): ExtractResult {
        return try {
            val html = runBlocking(Dispatchers.Main) { Downloader.download(CustomApplication.getAppContext(), link) }
                ?: throw IllegalStateException()
            val page = Jsoup.parse(html)
            val videoLinks = page.select("source").mapIndexed { i, d ->
                VideoLink(quality = "opt$i", url = d.attr("src"))
            }

            // ok is false when the page has no source elements.
            ExtractResult(videoLinks = videoLinks, ok = videoLinks.isNotEmpty())

        } catch (e: Exception) {
            e.printStackTrace()
            ExtractResult(false)
        }
    }
}
