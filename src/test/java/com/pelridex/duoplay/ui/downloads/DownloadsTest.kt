/*
 * Fills the app's external Downloads folder with two mp4 files and a text file, opens the
 * downloads screen from MainActivity's drawer and reads the RecyclerView behind that fragment.
 * rows lays the list out at a fixed size and joins each row's name and size texts. The play test
 * installs a player package and checks the intent a tap starts, and delete goes through a row's
 * popup menu and the confirm dialog. The FileProvider cache is cleared before and after each test
 * because content URIs are built from folders that change between tests.
 */
package com.pelridex.duoplay.ui.downloads

import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.google.android.material.navigation.NavigationView
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import testenv.TestEnv
import java.io.File

/** The downloads screen lists the downloaded videos, plays and deletes them. */
@RunWith(RobolectricTestRunner::class)
class DownloadsTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The list under test, set in open and read by rows and by the waits.
     */
    private lateinit var rv: RecyclerView
    /**
     * The two mp4 files in the order written, kept for the existence checks after deletes.
     */
    private lateinit var files: List<File>

    /** FileProvider keeps the folders of its first use in a static cache, while each test has new folders. */
    @After
    fun forgetFileProviderFolders() = (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()

    /** Two videos (and a non-video file) in the app's Downloads folder, then the drawer's downloads screen. */
    @Before
    fun open() {
        // Cleared before opening as well, so no entries from an earlier test are left.
        forgetFileProviderFolders()
        val dir = app.getExternalFilesDir("Downloads")!!.apply { mkdirs() }
        files = listOf(File(dir, "Capitulo 1.mp4").apply { writeBytes(ByteArray(1500)) },
            File(dir, "Pelicula.mp4").apply { writeBytes(ByteArray(2_500_000)) })
        // Not a video, and the wait below for exactly two items shows it is left out.
        File(dir, "notas.txt").writeText("x")
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_downloads, 0)
        TestEnv.idle()
        // The shown fragment must be the downloads screen, and its root view is the RecyclerView
        // itself.
        val screen = TestEnv.shown(main) as DownloadsFragment
        rv = screen.requireView() as RecyclerView
        TestEnv.waitFor { rv.adapter?.itemCount == 2 }
    }

    private fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    /** The rows shown: name and size. */
    private fun rows(): List<Pair<View, String>> {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 3000)
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map {
            it to "${it.findViewById<TextView>(R.id.name).text} ${it.findViewById<TextView>(R.id.size).text}"
        }
    }

    @Test
    fun listsVideosWithSizesAndPlaysTappedOne() {
        // Sizes use decimal units: 1500 bytes show as 1.50 kB and 2,500,000 bytes as 2.50 MB.
        assertEquals(listOf("Capitulo 1.mp4 1.50 kB", "Pelicula.mp4 2.50 MB"), rows().map { it.second })
        // With this package installed, the tap sends the video to it, as the package check below
        // shows.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.wgdev.gmplayer" })
        rows()[0].first.performClick()
        val play = shadowOf(app).nextStartedActivity
        assertEquals("com.wgdev.gmplayer", play.`package`)
        // Masks only the read-grant bit, so any other flags on the intent do not matter.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, play.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
        assertEquals("Capitulo 1", play.getStringExtra("title"))
        // The URI uses the fileprovider authority, external_files as the name of the external
        // files root and %20 for the space.
        assertEquals(Uri.parse("content://com.pelridex.duoplay.fileprovider/external_files/Downloads/Capitulo%201.mp4"), play.data)
    }

    /** Picks "Eliminar" in the first row's menu and answers the confirm dialog with [which]. */
    private fun delete(which: WhichButton) {
        rows()[0].first.findViewById<View>(R.id.actions).performClick()
        // The row's actions button opens a popup whose content holds exactly one ListView of menu
        // entries.
        val list = views(shadowOf(app).latestPopupWindow.contentView).filterIsInstance<ListView>().single()
        val position = (0 until list.adapter.count).single { list.adapter.getItem(it).toString() == "Eliminar" }
        // performItemClick needs a view for the position, so the adapter makes one.
        list.performItemClick(list.adapter.getView(position, null, list), position, 0)
        val confirm = ShadowDialog.getLatestDialog() as MaterialDialog
        assertTrue(views(confirm.window!!.decorView).any { it is TextView && it.text.toString() == "¿Desea eliminar este archivo?" })
        confirm.getActionButton(which).performClick()
        TestEnv.idle()
    }

    @Test
    fun deleteNeedsConfirmAndCancelKeepsTheFile() {
        // Cancelling keeps both rows and the file.
        delete(WhichButton.NEGATIVE)
        assertEquals(2, rows().size)
        assertTrue(files[0].exists())
        delete(WhichButton.POSITIVE)
        // The file and the list may change some time after the click, so the test waits for both.
        TestEnv.waitFor { !files[0].exists() && rv.adapter!!.itemCount == 1 }
        assertEquals(listOf("Pelicula.mp4 2.50 MB"), rows().map { it.second })
        assertTrue(files[1].exists())
        // The row that moved up was bound as the second one, and is still the one removed.
        delete(WhichButton.POSITIVE)
        TestEnv.waitFor { !files[1].exists() && rv.adapter!!.itemCount == 0 }
    }
}
