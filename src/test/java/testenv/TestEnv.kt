package testenv

import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R
import org.robolectric.Shadows.shadowOf
import site.SiteServer
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * Points the app at this machine: the site stand-in (list API and pages, 2 titles a page), a
 * storage folder, a remote config file and a folder of static files served through the site
 * stand-in as an HTTP proxy.
 */
object TestEnv {
    val dir: File = Files.createTempDirectory("duoplay").toFile()
    val storage = File(dir, "storage")
    val files = File(dir, "files")
    val remoteConfig = File(dir, "remoteconfig.json")
    val site: SiteServer

    init {
        System.setProperty("site.pageSize", "2")
        System.setProperty("site.files", files.path)
        site = SiteServer.start()
        System.setProperty("site.url", site.url)
        System.setProperty("site.api", site.url)
        System.setProperty("storage.dir", storage.path)
        System.setProperty("remoteconfig.file", remoteConfig.path)
        remoteConfig.writeText("{}")
    }

    /** The screen MainActivity's navigation shows. */
    fun shown(main: MainActivity): Fragment =
        (main.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment)
            .childFragmentManager.primaryNavigationFragment!!

    /** Writes a file of the storage stand-in, e.g. "SourcesM/550.json". */
    fun store(path: String, text: String) = File(storage, path).apply { parentFile!!.mkdirs(); writeText(text) }

    /** Writes a page that the site stand-in serves for http://host/path when used as the proxy. */
    fun serve(host: String, path: String, text: String) = File(File(files, host), path).apply { parentFile!!.mkdirs(); writeText(text) }

    /** Sends plain HTTP requests of the app (not to 127.0.0.1) to the site stand-in. */
    fun proxy(on: Boolean) {
        if (on) {
            System.setProperty("http.proxyHost", "127.0.0.1")
            System.setProperty("http.proxyPort", site.url.substringAfterLast(':').trimEnd('/'))
        } else {
            System.clearProperty("http.proxyHost")
            System.clearProperty("http.proxyPort")
        }
    }

    fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main looper until [done] holds (work on other threads included), or fails after 30 s. */
    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            idle(50)
            Thread.sleep(20)
        }
    }
}
