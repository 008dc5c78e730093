package extractors

import app.extract.ExtractResult
import app.extract.Extractor
import app.extract.VideoLink
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testenv.TestEnv
import java.net.InetSocketAddress
import java.util.Base64
import kotlin.concurrent.thread

/**
 * Each extractor against pages of its host's shape served by the site stand-in (as proxy), through the
 * registry Extractor.extract as the app calls it. Served page links end in .html where the extractor
 * reads them with plain jsoup, since the stand-in types extension-less files as octet-stream.
 */
@RunWith(RobolectricTestRunner::class)
class ExtractorsTest {

    @Before fun setUp() = TestEnv.proxy(true)

    @After fun tearDown() = TestEnv.proxy(false)

    private fun extract(link: String) = Extractor.extract(link)

    private fun ok(vararg links: VideoLink) = ExtractResult(links.toList())

    private val notValid = ExtractResult(false)

    @Test
    fun registryPicksByHostReturnsNullForUnknownAndTurnsExceptionIntoNotValid() {
        // A .mp4 link of mp4upload.com goes to Mp4UploadExtractor ("HD"), not DirectVideoExtractor(0) ("none").
        TestEnv.serve("mp4upload.com", "/embed-abc.html", """<script>player.src("http://s1.mp4upload.test/files/abc/v.mp4");</script>""")
        assertEquals(ok(VideoLink("HD", "http://s1.mp4upload.test/files/abc/v.mp4")), extract("http://mp4upload.com/abc/v.mp4"))
        assertEquals(ok(VideoLink("HD", "http://s1.mp4upload.test/files/abc/v.mp4")), extract("http://mp4upload.com/abc"))
        assertNull(extract("http://unknown.test/page.html"))
        // No player.src call: the extractor throws, the registry answers not valid.
        TestEnv.serve("mp4upload.com", "/embed-none.html", "<p>File was deleted</p>")
        assertEquals(notValid, extract("http://mp4upload.com/none/v.mp4"))
    }

    @Test
    fun directVideoAndVudeo() {
        TestEnv.serve("cdn.test", "/movie.mp4", "not really a video")
        assertEquals(ok(VideoLink("none", "http://cdn.test/movie.mp4")), extract("http://cdn.test/movie.mp4"))
        assertEquals(ExtractResult(listOf(VideoLink("none", "http://cdn.test/gone.mkv")), false), extract("http://cdn.test/gone.mkv"))

        TestEnv.serve("vudeo.net", "/embed-abc.html", """<script>new Clappr.Player({sources: ["http://v3.vudeo.test/abc/v.mp4"]});</script>""")
        assertEquals(ok(VideoLink("none", "http://v3.vudeo.test/abc/v.mp4")), extract("http://vudeo.net/abc.html"))
        TestEnv.serve("vudeo.net", "/embed-none.html", "<p>File not found</p>")
        assertEquals(notValid, extract("http://vudeo.net/none.html"))
    }

    @Test
    fun fembedAndYourUpload() {
        TestEnv.serve("fembed.com", "/api/source/abc",
            """{"success":true,"data":[{"label":"480p","file":"http://fvs.test/480.mp4"},{"label":"720p","file":"http://fvs.test/720.mp4"}]}""")
        assertEquals(ok(VideoLink("480p", "http://fvs.test/480.mp4"), VideoLink("720p", "http://fvs.test/720.mp4")),
            extract("http://fembed.com/v/abc"))
        TestEnv.serve("feurl.com", "/api/source/none", """{"success":false,"data":"Video not found"}""")
        assertEquals(notValid, extract("http://feurl.com/v/none"))

        // The vidcache file answers a redirect; its Location (cut after "mp4") is the link.
        val cache = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                ex.responseHeaders.add("Location", "http://vidcache.test/files/abc.mp4?token=x1")
                ex.sendResponseHeaders(302, -1)
                ex.close()
            }
            start()
        }
        try {
            TestEnv.serve("yourupload.com", "/embed/abc.html",
                "<script>jwplayerOptions = {file: 'http://127.0.0.1:${cache.address.port}/vidcache/abc.mp4'};</script>")
            assertEquals(ok(VideoLink("none", "http://vidcache.test/files/abc.mp4",
                mapOf("Range" to "bytes=0-", "Referer" to "http://yourupload.com/embed/abc.html"))),
                extract("http://yourupload.com/watch/abc.html"))
        } finally {
            cache.stop(0)
        }
        TestEnv.serve("yourupload.com", "/embed/none.html", "<p>Video removed</p>")
        assertEquals(notValid, extract("http://yourupload.com/watch/none.html"))
        // A vidcache answer without a redirect is a failure of the extractor itself, not a throw.
        TestEnv.serve("yourupload.com", "/embed/gone.html", "<script>jwplayerOptions = {file: 'http://vidcache.test/gone.mp4'};</script>")
        assertEquals(notValid, FembedExtractor(1).extract("http://yourupload.com/watch/gone.html"))
    }

    @Test
    fun driveWithoutFileIdFailsAtOnce() {
        // With an id the extractor asks the fixed https://drive.google.com host, which is not served here.
        assertEquals(notValid, extract("http://drive.google.com/file/d/short/view"))
    }

    @Test
    fun okRu() {
        val videos = JSONArray()
            .put(JSONObject().put("name", "hd").put("url", "http://vd.ok.test/hd.mp4"))
            .put(JSONObject().put("name", "odd").put("url", "http://vd.ok.test/odd.mp4"))
        val options = JSONObject().put("flashvars", JSONObject().put("metadata", JSONObject().put("videos", videos).toString()))
        TestEnv.serve("ok.ru", "/videoembed/123.html", """<div data-module="OKVideo" data-options="${options.toString().replace("\"", "&quot;")}"></div>""")
        assertEquals(ok(VideoLink("720p", "http://vd.ok.test/hd.mp4"), VideoLink("Default", "http://vd.ok.test/odd.mp4")),
            extract("http://ok.ru/video/123.html"))
        TestEnv.serve("ok.ru", "/videoembed/456.html", "<div>Video blocked</div>")
        assertEquals(notValid, extract("http://ok.ru/video/456.html"))
    }

    @Test
    fun goUnlimitedAndMixDrop() {
        TestEnv.serve("gounlimited.to", "/embed-abc.html",
            """<script>player.src([{"src":"http://s1.gu.test/v720.mp4","res":720},{"src":"http://s1.gu.test/v480.mp4","res":480}]);</script>""")
        assertEquals(ok(VideoLink("720p", "http://s1.gu.test/v720.mp4"), VideoLink("480p", "http://s1.gu.test/v480.mp4")),
            extract("http://gounlimited.to/abc/name"))
        assertEquals(ok(VideoLink("720p", "http://s1.gu.test/v720.mp4"), VideoLink("480p", "http://s1.gu.test/v480.mp4")),
            extract("http://gounlimited.to/abc"))
        // A page without sources is a failure of the extractor itself, not a throw.
        TestEnv.serve("gounlimited.to", "/embed-none.html", "<p>File not found</p>")
        assertEquals(notValid, GoUnlimitedExtractor().extractLinks("http://gounlimited.to/none"))
        // The lone placeholder source counts as no result.
        TestEnv.serve("gounlimited.to", "/embed-def.html", """<script>player.src([{"src":"http://gu.test/videojs7/small3.mp4","res":360}]);</script>""")
        assertEquals(ExtractResult(listOf(VideoLink("360p", "http://gu.test/videojs7/small3.mp4")), false),
            extract("http://gounlimited.to/def/name"))

        TestEnv.serve("mixdrop.co", "/e/abc", """<script>MDCore.wurl="//a-delivery1.mxd.test/v/abc.mp4?s=x1&e=60";</script>""")
        assertEquals(ok(VideoLink("", "https://a-delivery1.mxd.test/v/abc.mp4?s=x1&e=60")), extract("http://mixdrop.co/e/abc"))
        TestEnv.serve("mixdrop.co", "/e/none", "<p>deleted</p>")
        assertEquals(ExtractResult(listOf(VideoLink("", "")), false), extract("http://mixdrop.co/e/none"))
    }

    @Test
    fun upstreamUqloadVideosShAndVoe() {
        TestEnv.serve("upstream.to", "/abc.html",
            """<script>sources:[{file:"http://s18.upstream.to/hls/abc/master.m3u8"},{file:"http://s19.upstream.to/abc/v.mp4"}]</script>""")
        assertEquals(ok(VideoLink("HD", "http://s18.upstream.to/hls/abc/master.m3u8"), VideoLink("HD", "http://s19.upstream.to/abc/v.mp4")),
            extract("http://upstream.to/embed-abc.html"))
        // Mode 1 reads the 404 body too, which holds no file.
        assertEquals(notValid, extract("http://upstream.to/embed-gone.html"))

        TestEnv.serve("uqload.com", "/embed-abc.html", """<script>sources: ["http://m180.uqload.com/3rfk/v.mp4"],</script>""")
        assertEquals(ok(VideoLink("default", "http://m180.uqload.com/3rfk/v.mp4")), extract("http://uqload.com/abc/"))
        TestEnv.serve("uqload.com", "/embed-none.html", "<p>File not found</p>")
        assertEquals(notValid, extract("http://uqload.com/none"))

        TestEnv.serve("videos.sh", "/embed-abc.html", """<script>setup({sources:[{file:"http://s3.videos.sh/abc/v.mp4"}]})</script>""")
        assertEquals(ok(VideoLink("none", "http://s3.videos.sh/abc/v.mp4", mapOf("disabled" to "true"))),
            extract("http://videos.sh/embed-abc.html"))
        TestEnv.serve("videos.sh", "/embed-none.html", "<p>File not found</p>")
        assertEquals(notValid, extract("http://videos.sh/embed-none.html"))

        // The page holds the base64 of the link, reversed and cut in two quoted pieces.
        val url = "http://delivery.voe.test/abc/v.mp4"
        val code = Base64.getEncoder().encodeToString(url.toByteArray()).reversed()
        TestEnv.serve("voe.sx", "/e/abc", "<script>var s = uttf0(['${code.take(9)}','${code.drop(9)}']);</script>")
        assertEquals(ok(VideoLink("default", url)), extract("http://voe.sx/e/abc"))
        TestEnv.serve("voe.sx", "/e/none", "<p>gone</p>")
        assertEquals(notValid, extract("http://voe.sx/e/none"))
    }

    @Test
    fun webViewExtractorsFailWhenThePageDoesNotLoad() {
        // Before their WebView step, Aparat and SbVideo need the page's download_video call.
        TestEnv.serve("aparat.cam", "/abc.html", "<p>No download here</p>")
        assertEquals(notValid, extract("http://aparat.cam/abc.html"))
        TestEnv.serve("sbvideo.net", "/e/abc.html", "<p>No download here</p>")
        assertEquals(notValid, extract("http://sbvideo.net/e/abc.html"))
        // Robolectric's WebView never finishes a page, so Downloader.download gives null after 15 s
        // (main looper time); the extractors block on Dispatchers.Main, so they run on another thread.
        for (link in listOf("http://evoload.io/e/abc", "http://embed.mystream.to/abc", "http://streamtape.com/e/abc")) {
            var result: ExtractResult? = null
            val worker = thread { result = extract(link) }
            while (worker.isAlive) {
                TestEnv.idle(1000)
                Thread.sleep(5)
            }
            assertEquals(link, notValid, result)
        }
    }
}
