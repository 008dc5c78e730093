// Stand-in for the movie-database site and its list API (need servers): a small HTTP server over the
// catalogue file named by the system property "site.catalog". Other paths are served as static files
// from the folder named by "site.files" (<folder>/<host>/<path>), which lets it act as an HTTP proxy.
package site

import com.google.gson.Gson
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetSocketAddress
import java.net.URLConnection
import java.net.URLDecoder
import java.text.Normalizer

class SiteServer private constructor(private val server: HttpServer, private val titles: List<Title>) {

    class Title(val id: Long, val type: String, val title: String, val overview: String, val poster: String, val lists: List<String>)

    private class Catalog(val titles: List<Title>)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    private val pageSize = System.getProperty("site.pageSize", "20").toInt()

    fun stop() = server.stop(0)

    private fun handle(ex: HttpExchange) {
        val path = URLDecoder.decode(ex.requestURI.rawPath ?: "/", "UTF-8")
        val query = (ex.requestURI.rawQuery ?: "").split('&').filter { it.isNotEmpty() }.associate {
            URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }
        val page = query["page"]?.toIntOrNull() ?: 1
        val details = Regex("/(movie|tv)/(\\d+)").find(path)
        when {
            path.startsWith("/list/") -> {
                val found = titles.filter { path.removePrefix("/list/") in it.lists }
                // Each list result carries only id, media_type and poster_path, while the list API
                // also returns fields such as the title's name and overview.
                val results = page(found, page).map { mapOf("id" to it.id, "media_type" to it.type, "poster_path" to it.poster) }
                val pages = maxOf(1, (found.size + pageSize - 1) / pageSize)
                send(ex, 200, "application/json", Gson().toJson(mapOf("results" to results, "total_pages" to pages)).toByteArray())
            }
            path.startsWith("/search/") -> {
                val type = path.removePrefix("/search/")
                val found = titles.filter { it.type == type && it.title.contains(query["query"] ?: "", ignoreCase = true) }
                val cards = page(found, page).joinToString("\n") {
                    val plain = Normalizer.normalize(it.title.lowercase(), Normalizer.Form.NFD).replace(Regex("\\p{M}+"), "")
                    val slug = plain.replace(Regex("[^a-z0-9]+"), "-").trim('-')
                    """<div class="card"><a class="result" href="/${it.type}/${it.id}-$slug"><img class="poster" src="/t/p/w94_and_h141_bestv2${html(it.poster)}"></a></div>"""
                }
                send(ex, 200, "text/html", "<html><head><meta charset=\"utf-8\"></head><body>\n$cards\n</body></html>".toByteArray())
            }
            details != null -> {
                val (type, id) = details.destructured
                val t = titles.find { it.type == type && it.id == id.toLong() } ?: return notFound(ex)
                send(ex, 200, "text/html", ("<html><head><meta charset=\"utf-8\"><meta name=\"twitter:image\" content=\"/t/p/w500${html(t.poster)}\"></head><body>" +
                        "<div class=\"image_content\"><img data-src=\"https://www.themoviedb.org/t/p/w300_and_h450_bestv2${html(t.poster)}\"></div>" +
                        "<div class=\"title\"><h2>${html(t.title)}</h2></div><div class=\"overview\"><p>${html(t.overview)}</p></div></body></html>").toByteArray())
            }
            else -> {
                // A proxied request has an absolute URI; otherwise the host comes from the Host header.
                val host = ex.requestURI.host ?: ex.requestHeaders.getFirst("Host")?.substringBefore(':') ?: ""
                val file = System.getProperty("site.files")?.let { File(File(it, host), path) }
                if (file == null || !file.isFile) return notFound(ex)
                send(ex, 200, URLConnection.guessContentTypeFromName(file.name) ?: "application/octet-stream", file.readBytes())
            }
        }
    }

    private fun page(found: List<Title>, page: Int) = found.drop((page - 1).coerceAtLeast(0) * pageSize).take(pageSize)

    private fun notFound(ex: HttpExchange) = send(ex, 404, "text/plain", "Not found".toByteArray())

    private fun send(ex: HttpExchange, code: Int, type: String, body: ByteArray) {
        val text = type.startsWith("text/") || type == "application/json"
        ex.responseHeaders.set("Content-Type", if (text) "$type; charset=utf-8" else type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }

    private fun html(s: String) = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")

    companion object {
        fun start(port: Int = 0): SiteServer {
            val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
            val titles = Gson().fromJson(File(System.getProperty("site.catalog", "stubs/site/catalog.json")).readText(), Catalog::class.java).titles
            return SiteServer(server, titles).also { site ->
                server.createContext("/") { ex -> ex.use { site.handle(it) } }
                server.start()
            }
        }
    }
}

fun main() {
    val site = SiteServer.start(System.getProperty("site.port", "8080").toInt())
    println(site.url)
}
