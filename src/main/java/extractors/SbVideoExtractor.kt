/*
 * Fetches the page with a random user agent and reads an id and hash from its download_video call.
 * It then downloads a page built from them and returns the href of its "Download Link" anchor as
 * the only link.
 */
package extractors

import app.extract.Downloader
import app.extract.ExtractResult
import app.extract.Extractor
import app.extract.VideoLink
import app.util2.CommonUtils
import com.pelridex.duoplay.CustomApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.jsoup.Jsoup

class SbVideoExtractor : Extractor {

    override fun canHandle(link: String): Boolean = link.contains("sbvideo.net")

    override fun extractLinks(link: String): ExtractResult {
        val userAgent = CommonUtils.randomUserAgent()
        val res1 = Jsoup
            .connect(link)
            .userAgent(userAgent)
            .get().html()

        // A page without that call throws IllegalStateException, which is not caught here.
        val (id, hash) = Regex("""download_video\('(\w+)','[nh]','([\w-]+)'\)""")
            .find(res1)?.destructured ?: throw IllegalStateException()

        val res2 = Jsoup.parse(
            runBlocking(Dispatchers.Main) {
                Downloader.download(CustomApplication.getAppContext(), "https://sbvideo.net/dl?op=download_orig&id=$id&mode=h&hash=$hash")
            }
        )

        val directLink =
            res2.select("a:contains(Download Link)").attr("href")

        // attr gives an empty string when no anchor matches, so ok is then false.
        return ExtractResult(listOf(VideoLink("default", directLink)), directLink.isNotBlank())
    }
}
