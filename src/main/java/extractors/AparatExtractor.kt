/*
 * Scrapes an aparat.cam page for the id and hash passed to its download_video call. It then
 * fetches two download pages with them, one per mode, and takes the first .mp4 link from each as a
 * normal and a low quality entry. Both downloads block the caller and run on the main dispatcher
 * through the app context.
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

class AparatExtractor : Extractor {

    override fun matches(link: String) = link.contains("aparat.cam")

    override fun extract(link: String): ExtractResult {
        // Captures the id (word characters) and the hash (word characters or hyphens); the middle
        // argument must be l or n.
        val reg = Regex("download_video\\('([\\w]+)','[ln]','([\\w-]+)'\\)")
        val res = Jsoup.connect(link).execute()

        // A page with no match gives a failed result before any download starts.
        val (id, hash) = reg.find(res.body())?.destructured ?: return ExtractResult(false)

        val links = mutableListOf<VideoLink>()
        // mode=n is the normal-quality request; attr returns the first matching anchor's href, or
        // an empty string when none matches.
        links.add(VideoLink("Normal quality", Jsoup.parse(runBlocking(Dispatchers.Main) {
            Downloader.download(CustomApplication.getAppContext(), "https://aparat.cam/dl?op=download_orig&id=$id&mode=n&hash=$hash")
        }).select("a[href~=.mp4]").attr("href")))

        // Same request with mode=l, labelled low quality.
        links.add(VideoLink("Low quality", Jsoup.parse(runBlocking(Dispatchers.Main) {
            Downloader.download(CustomApplication.getAppContext(), "https://aparat.cam/dl?op=download_orig&id=$id&mode=l&hash=$hash")
        }).select("a[href~=.mp4]").attr("href")))

        return ExtractResult(links)
    }

}
