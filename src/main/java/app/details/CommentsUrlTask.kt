/*
 * Resolves a relative path against themoviedb.org on the IO dispatcher, following redirects to
 * learn the page's final address. It then builds a comments-plugin page URL that carries that
 * address, URL-encoded as UTF-8, in its href parameter.
 */
package app.details

import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jsoup.Jsoup

internal suspend fun commentsUrlTask(url: String): String {
    return withContext(Dispatchers.IO) {
        var linkFacebook = "https://cdpn.io/sample-user/fullpage/samplepen"
        try {
            val initial = Jsoup.connect("https://www.themoviedb.org$url")
            initial.followRedirects(true)
            initial.ignoreContentType(true)
            // execute() fetches the page, but only its final URL after redirects is kept; the body
            // is not used.
            val actual = initial.execute().url()
            linkFacebook = "https://www.facebook.com/v8.0/plugins/comments.php?app_id=YOUR_FACEBOOK_APP_ID&href=${URLEncoder.encode("$actual", "utf-8")}&locale=es_LA&mobile=true&numposts=10&colorscheme=dark&sdk=joey&version=v8.0"
        } catch (ex: Exception) {}
        // On any failure the fallback page is loaded instead
        linkFacebook
    }
}
