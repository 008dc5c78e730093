/*
 * Handles two hosts picked by kind. For kind 0 the /v/ path becomes /api/source/, which is POSTed
 * with a fembed host header, and the JSON data array gives one link per label and file. For any
 * other kind, a yourupload embed page is scraped for a vidcache mp4 URL. That URL's redirect
 * target is returned with Range and Referer headers.
 */
package extractors

import core.ExtractResult
import core.Extractor
import core.VideoLink
import org.json.JSONObject
import org.jsoup.Connection
import org.jsoup.Jsoup
import app.ui.iterateObjects

// kind 0 handles fembed links, any other value handles yourupload.com links
class FembedExtractor(private val kind: Int) : Extractor {

    /**
     * extract picks its branch from kind alone, so matches and extract both follow the same kind.
     */
    override fun matches(link: String): Boolean = when (kind) {
        0 -> {
            link.contains("fembed.com") ||
                    link.contains("pelispng.online") ||
                    link.contains("feurl.com")
        }
        else -> {
            link.contains("yourupload.com")
        }
    }

    override fun extract(link: String): ExtractResult {
        when (kind) {
            0 -> {
            }
            else -> {
                var mLink = link
                // Watch pages are read through their embed form, e.g. /watch/abc becomes
                // /embed/abc.
                mLink = mLink.replace("/watch/", "/embed/")

                // Captures a single-quoted file URL that contains vidcache and ends in mp4, with
                // an optional space after the colon.
                val reg = Regex("file: ?'(.*vidcache.*mp4)'")

                val res = Jsoup.connect(mLink).execute().body()

                // With no match, the block is skipped and the failed result below is returned.
                reg.find(res)?.groupValues?.get(1)?.let {

                    // Redirects are not followed, so the real file URL can be read from the
                    // Location header; an answer without one is a failure. The embed page is
                    // sent as Referer.
                    val realUrl = Jsoup.connect(it).apply {
                        ignoreHttpErrors(true)
                        header("Referer", mLink)
                        followRedirects(false)
                    }.execute().header("Location")

                    return ExtractResult(listOf(
                        VideoLink("none",
                            // Drop everything after the last character of the "mp4" extension
                            (realUrl ?: return ExtractResult(false)).trimEnd { c -> !"mp4".contains(c) },
                            mapOf("Range" to "bytes=0-",
                                "Referer" to mLink))
                    ))
                }
                // Reached only when the page holds no vidcache URL.
                return ExtractResult(false)
            }
        }
        // Kind 0 only: the shadowing var takes the API path, e.g. /v/abc becomes /api/source/abc.
        var link = link

        link = link.replace("/v/", "/api/source/")
        val conn = Jsoup.connect(link)
        conn.request().header("host", "www.fembed.com")
        // Without these, execute would throw on an error status or a JSON content type before
        // success could be checked.
        conn.ignoreHttpErrors(true)
        conn.ignoreContentType(true)
        conn.request().method(Connection.Method.POST)

        val json = conn.execute().body()
        val jsonRoot = JSONObject(json)

        // The body must parse as a JSON object with a boolean success field, or a JSONException is
        // thrown.
        if (!jsonRoot.getBoolean("success")) {
            return ExtractResult(false)
        }

        val links = mutableListOf<VideoLink>()
        // Each object yielded must carry label and file strings, otherwise getString throws.
        jsonRoot.getJSONArray("data").iterateObjects<JSONObject>().forEach {
            links.add(VideoLink(it.getString("label"), it.getString("file")))
        }
        return ExtractResult(links)
    }
}
