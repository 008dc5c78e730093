/*
 * Builds a stream list for a Google Drive file by asking get_video_info for the file id. It keeps
 * the DRIVE_STREAM and NID cookies from the reply and parses the form-encoded body. Each entry of
 * url_encoded_fmt_stream_map becomes a link labelled by itag and sent with those cookies. A
 * missing cookie, errorcode 100 or 150, or an empty list gives a failed result.
 */
package extractors

import core.ExtractResult
import core.Extractor
import core.VideoLink
import org.jsoup.Jsoup
import java.net.URLDecoder

class DriveExtractor : Extractor {

    override fun matches(link: String) = link.contains("drive.google.com")

    override fun extract(link: String): ExtractResult {
        // The id is the first run of 25 or more word characters or hyphens in the link; no such
        // run means failure.
        val fileKey = Regex("([-\\w]{25,})").find(link)?.destructured?.component1() ?: let {
            return ExtractResult(false)
        }

        val res = Jsoup.connect("https://drive.google.com/get_video_info?docid=$fileKey").apply {
            // Error statuses still yield headers and a body, so the cookies and errorcode can be
            // checked below.
            ignoreHttpErrors(true)
        }.execute()

        var drive: String? = null
        var nid: String? = null

        // When several Set-Cookie values start with the same name, the last one wins.
        res.multiHeaders().forEach {
            if (it.key == "Set-Cookie") {
                it.value.forEach { c ->
                    if (c.startsWith("DRIVE_STREAM")) {
                        drive = c.substringAfter("=").substringBefore(";")
                    }
                    if (c.startsWith("NID")) {
                        nid = c.substringAfter("=").substringBefore(";")
                    }
                }
            }
        }

        val body = res.body()
        val properties = mutableMapOf<String, String>()

        // Splits a=1&b=2 into a→1 and b→2; a key without = maps to an empty string. Values stay
        // encoded here, unlike the per-stream fields below.
        body.split("&").forEach {
            val m = it.split("=")
            properties[m[0]] = m.getOrElse(1) { "" }
        }


        if (properties["errorcode"] == "100" || properties["errorcode"] == "150" || drive == null || nid == null) {
            return ExtractResult(false)
        }

        val cookie = "DRIVE_STREAM=$drive; NID=$nid"

        val title = properties["title"]
        val links = mutableListOf<VideoLink>()

        // The map is decoded once and split on commas, giving one entry per stream; each entry's
        // own fields are decoded again below.
        val urls = properties["url_encoded_fmt_stream_map"]
            ?.let { URLDecoder.decode(it, "utf-8") }
            ?.split(",")

        urls?.forEach {
            val m = it.split("&")
            val real = mutableMapOf<String, String>()
            m.forEach { s ->
                val l = s.split("=")
                real[l[0]] = URLDecoder.decode(l.getOrElse(1) { "" }, "utf-8")
            }

            // The listed itags map to fixed labels; any other itag falls back to the entry's
            // quality field, then to 480p.
            val quality = when (real["itag"]) {
                "37" -> "1080p"
                "59" -> "480p"
                "22" -> "720p"
                "18" -> "360p"
                else -> real["quality"] ?: "480p"
            }

            // The title is appended after &?/ to the URL; a missing url or title shows up as the
            // text null.
            links.add(VideoLink(quality, real["url"] + "&?/$title", mapOf("Cookie" to cookie)))
        }

        return if (links.isEmpty()) ExtractResult(false) else ExtractResult(links)
    }
}
