package app.core

import android.widget.TextView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.R
import com.pelridex.duoplay.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import testenv.TestEnv
import java.io.File

/** J14: MainActivity's update check against an update server on this machine (through the proxy). */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckerTest {
    @Before
    fun env() = TestEnv.proxy(true)

    @After
    fun proxyOff() = TestEnv.proxy(false)

    @Test
    fun newerVersionShowsInstallDialog() {
        TestEnv.serve("www.updates.example", "/app/version.txt", "48")
        TestEnv.serve("www.updates.example", "/app/app-release.apk", "not a signed apk")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        TestEnv.waitFor { ShadowDialog.getLatestDialog() is MaterialDialog }
        val dialog = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(dialog.isShowing)
        assertEquals("Nueva versión", dialog.findViewById<TextView>(R.id.md_text_title).text.toString())
        // The downloaded file is no APK of this app, so it was deleted and is never offered.
        assertTrue(main.getExternalFilesDir(null)!!.listFiles()!!.none { it.name.startsWith("update") })
    }

    @Test
    fun sameVersionRemovesStoredUpdates() {
        TestEnv.serve("www.updates.example", "/app/version.txt", "47")
        val controller = Robolectric.buildActivity(MainActivity::class.java)
        val stale = File(controller.get().applicationContext.filesDir, "update123.apk").apply { writeText("old") }
        val other = File(stale.parentFile, "notes.apk").apply { writeText("keep") }
        controller.setup()
        TestEnv.waitFor { !stale.exists() }
        assertTrue(other.exists())
        assertFalse(ShadowDialog.getLatestDialog() is MaterialDialog)
    }
}
