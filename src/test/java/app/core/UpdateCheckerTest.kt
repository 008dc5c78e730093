/*
 * Robolectric tests of MainActivity's update check, with HTTP traffic sent through the test proxy.
 * The first test runs a local server whose version file answers 48. A latch holds back the second
 * APK response until the test has registered package info for the stored file. The download is
 * then an APK of this app, and the update dialog and install intent can be checked. The second
 * test serves version 47 and checks that stored update files are removed while other files remain.
 */
package app.core

import android.content.pm.PackageInfo
import android.content.pm.Signature
import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.R
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.pelridex.duoplay.MainActivity
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testenv.TestEnv
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

/** MainActivity's update check against an update server on this machine (through the proxy). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    /**
     * Every test runs with the test proxy on, and it is switched off again after each test.
     */
    @Before
    fun env() = TestEnv.proxy(true)

    @After
    fun proxyOff() = TestEnv.proxy(false)

    @Test
    fun newerVersionOffersOnlyAnApkOfThisApp() {
        // The update server: version 48 and its APK. The second APK is answered once the test has let it go.
        val release = CountDownLatch(1)
        // Counts APK requests. In the handler, apks++ > 0 is false only for the first request, so
        // that one answers at once and the second blocks for up to 30 s until release is counted
        // down.
        var apks = 0
        // Port 0 lets the system pick a free port, which is read back later from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { ex ->
                val body = if (ex.requestURI.path.endsWith("version.txt")) "48" else "apk".also { if (apks++ > 0) release.await(30, TimeUnit.SECONDS) }
                // The length passed is the string length, which equals the byte count here because
                // both bodies are ASCII.
                ex.sendResponseHeaders(200, body.length.toLong())
                ex.responseBody.use { it.write(body.toByteArray()) }
            }
            start()
        }
        // Points the JVM's HTTP proxy port at this server, so the app's requests reach it.
        System.setProperty("http.proxyPort", server.address.port.toString())
        try {
            // The first download is no APK of this app: it is deleted and nothing is offered.
            val first = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val dir = first.getExternalFilesDir(null)!!
            // Only files whose names start with "update" count as stored updates.
            fun updates() = dir.listFiles()!!.filter { it.name.startsWith("update") }
            // The first APK has no registered package info, so it must be deleted. The test waits
            // until it was served and no update file is left.
            TestEnv.waitFor { apks == 1 && updates().isEmpty() }
            // The second is an APK of this app with its signer.
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            TestEnv.waitFor { updates().isNotEmpty() }
            val pm = shadowOf(main.packageManager)
            // Giving the installed app and the archive the same package name and signer makes the
            // second download pass as an APK of this app.
            val signer = arrayOf(Signature("0a0b0c"))
            pm.getInternalMutablePackageInfo(main.packageName).signatures = signer
            pm.setPackageArchiveInfo(updates().single().absolutePath, PackageInfo().apply { packageName = main.packageName; signatures = signer })
            // The update file already exists before its body is sent. Releasing only now means the
            // download finishes after its archive info is registered.
            release.countDown()
            TestEnv.waitFor { ShadowDialog.getLatestDialog() is MaterialDialog }
            val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
            // Exactly one update dialog was shown.
            assertEquals(1, ShadowDialog.getShownDialogs().count { it is MaterialDialog })
            assertTrue(dialog.isShowing)
            assertEquals("Nueva versión", dialog.findViewById<TextView>(R.id.md_text_title).text.toString())
            dialog.getActionButton(WhichButton.POSITIVE).performClick()
            // The positive button starts the installer, with the stored file as the intent's data.
            val install = shadowOf(main).nextStartedActivity
            assertEquals("application/vnd.android.package-archive", install.type)
            assertEquals(updates().single().name, install.data!!.lastPathSegment)
        } finally {
            // Counted down again in finally, so a failed assertion never leaves the server thread
            // waiting.
            release.countDown()
            server.stop(0)
        }
    }

    @Test
    fun sameVersionRemovesStoredUpdates() {
        TestEnv.serve("www.updates.example", "/app/version.txt", "47")
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        // The files are written before setup() runs onCreate, so they already exist when the check
        // starts.
        val stale = File(controller.get().getExternalFilesDir(null), "update123.apk").apply { writeText("old") }
        val other = File(stale.parentFile, "notes.apk").apply { writeText("keep") }
        controller.setup()
        TestEnv.waitFor { !stale.exists() }
        // Only files with the "update" prefix are removed, and other APKs in the folder stay.
        assertTrue(other.exists())
        assertFalse(ShadowDialog.getLatestDialog() is MaterialDialog)
    }
}
