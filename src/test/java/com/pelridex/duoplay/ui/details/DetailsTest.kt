/*
 * Tests DetailsActivity as Robolectric builds it, mostly through its toolbar menu. shown lists the
 * ids of visible items, select waits for an item to appear and then triggers it, and chooser takes
 * the next started activity and unwraps the share intent inside it. Files put in place with
 * TestEnv.store decide whether the request entry appears, and the favourite toggle is checked
 * against the DAO of DB.INSTANCE. One test turns the proxy on and the After hook turns it off
 * after every test; the last test shows that a failed load leaves the menu empty and the button
 * hidden.
 */
package com.pelridex.duoplay.ui.details

import android.content.Intent
import android.net.Uri
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.tabs.TabLayout
import com.pelridex.duoplay.R
import com.pelridex.duoplay.database.DB
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import testenv.TestEnv
import java.io.File
import java.util.Base64

/** The details screen against the site stand-in. */
@RunWith(RobolectricTestRunner::class)
class DetailsTest {
    /**
     * Used both to open the title and as the key for the favourite DAO checks.
     */
    private val movie = "/movie/550?language=es"

    /**
     * Runs after every test, including the ones that never turned the proxy on.
     */
    @After
    fun off() = TestEnv.proxy(false)

    private fun open(intent: Intent): DetailsActivity =
        Robolectric.buildActivity(DetailsActivity::class.java, intent).setup().get()

    /** Opens a title as the lists do, with link, image and type extras. */
    private fun open(link: String, image: String, type: Int) = open(Intent(RuntimeEnvironment.getApplication(),
        DetailsActivity::class.java).putExtra("link", link).putExtra("image", image).putExtra("type", type))

    private fun menu(a: DetailsActivity) = a.findViewById<Toolbar>(R.id.toolbar).menu

    /** Ids of the visible menu items. */
    private fun shown(a: DetailsActivity) = menu(a).let { m -> (0 until m.size()).map { m.getItem(it) }.filter { it.isVisible }.map { it.itemId } }

    /** Picks a menu item once the (re)built menu has it. */
    private fun select(a: DetailsActivity, id: Int) {
        // The menu is filled again after the details load, so the id may be missing at first, and
        // performIdentifierAction on a missing id does nothing.
        TestEnv.waitFor { id in shown(a) }
        menu(a).performIdentifierAction(id, 0)
        TestEnv.idle(100)
    }

    private fun chooser(a: DetailsActivity): Intent {
        var started: Intent? = null
        // nextStartedActivity removes the intent from the queue as it is read, so the also block
        // keeps it in started for the checks below.
        TestEnv.waitFor { shadowOf(a).nextStartedActivity?.also { started = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, started!!.action)
        assertEquals("Compartir", started!!.getCharSequenceExtra(Intent.EXTRA_TITLE))
        // The chooser wraps the real send intent in EXTRA_INTENT, and callers check its text,
        // subject and stream.
        return started!!.getParcelableExtra(Intent.EXTRA_INTENT)!!
    }

    @Test
    fun movieShowsDetailsTogglesFavouriteAndSharesWithCover() {
        // The cover, a 1x1 PNG, is served through the proxy.
        File(TestEnv.files, "img.example/c.png").apply { parentFile!!.mkdirs() }.writeBytes(Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg=="))
        TestEnv.proxy(true)
        TestEnv.store("SourcesM/550.json", "{}")
        // Type 0 with SourcesM/550.json already stored means the request entry must stay hidden.
        val a = open(movie, "http://img.example/c.png", 0)
        TestEnv.waitFor { R.id.addFav in shown(a) }
        assertEquals("El último guardián", a.supportActionBar!!.title)
        assertTrue(a.findViewById<TextView>(R.id.sinopsis).text.startsWith("Un vigilante nocturno"))
        assertTrue(a.findViewById<FloatingActionButton>(R.id.fab).isOrWillBeShown)
        // The sources file exists: no request entry.
        assertEquals(listOf(R.id.addFav, R.id.share), shown(a))
        // The second tab holds the comments page.
        assertEquals(2, a.findViewById<TabLayout>(R.id.tabs).tabCount)
        // An https page loads no plain-http scripts or images.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, a.findViewById<WebView>(R.id.webview).settings.mixedContentMode)

        select(a, R.id.addFav)
        TestEnv.waitFor { R.id.removeFav in shown(a) }
        // runBlocking lets the test thread call the suspending DAO method.
        assertTrue(runBlocking { DB.INSTANCE.favoriteDao().isFavorite(movie) })
        select(a, R.id.removeFav)
        TestEnv.waitFor { R.id.addFav in shown(a) }
        assertFalse(runBlocking { DB.INSTANCE.favoriteDao().isFavorite(movie) })

        // Waits for the cover drawable first, because the shared intent below must carry it as a
        // stream.
        TestEnv.waitFor { a.findViewById<ImageView>(R.id.image).drawable != null }
        select(a, R.id.share)
        val send = chooser(a)
        // The link is percent-encoded into the data parameter: / becomes %2F, ? becomes %3F and =
        // becomes %3D.
        assertEquals("http://www.media.example/share?data=%2Fmovie%2F550%3Flanguage%3Des", send.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("El último guardián", send.getStringExtra(Intent.EXTRA_SUBJECT))
        val cover = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("com.pelridex.duoplay.fileprovider", cover.authority)
        // The URI's last segment names the copy of the cover in the activity's cache directory,
        // and a length above zero shows it was written.
        assertTrue(File(a.cacheDir, cover.lastPathSegment!!).length() > 0)
    }

    @Test
    fun sharePageSeriesWithoutSourcesOffersRequestAndSharesLink() {
        // A share-page link, no extras: type 1 from the link, SourcesT then SourcesN both missing.
        val page = "http://www.media.example/share?data=%2Ftv%2F1001"
        // Opened by ACTION_VIEW with no extras, so the type and the link must come from the data
        // parameter of the page URI.
        val a = open(Intent(Intent.ACTION_VIEW, Uri.parse(page)))
        assertEquals(1, a.type)
        TestEnv.waitFor { R.id.doRequest in shown(a) }
        assertEquals("Los guardianes del valle", a.supportActionBar!!.title)
        select(a, R.id.doRequest)
        // The request entry starts an ACTION_VIEW activity.
        assertEquals(Intent.ACTION_VIEW, shadowOf(a).nextStartedActivity.action)

        select(a, R.id.share)
        val send = chooser(a)
        assertEquals(page, send.getStringExtra(Intent.EXTRA_TEXT))
        // Opened without an image extra, the share carries no stream.
        assertNull(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))

        // As a favourite it keeps the cover of the details page.
        select(a, R.id.addFav)
        TestEnv.waitFor { R.id.removeFav in shown(a) }
        // The favourite is stored under the decoded path /tv/1001, not under the share page, and
        // its image column holds the cover from the details page.
        DB.INSTANCE.openHelper.readableDatabase.query("SELECT image FROM FavoriteItem WHERE link = ?", arrayOf("/tv/1001")).use {
            assertTrue(it.moveToFirst())
            assertEquals("https://www.themoviedb.org/t/p/w600_and_h900_bestv2/valle1001.jpg", it.getString(0))
        }
    }

    @Test
    fun seriesFoundInSourcesNHasNoRequest() {
        TestEnv.store("SourcesN/1002.json", "{}")
        val a = open("/tv/1002", "", 1)
        // available stays null until the sources check is done, so the test waits for both the
        // flag and the share item.
        TestEnv.waitFor { a.available != null && R.id.share in shown(a) }
        assertEquals(true, a.available)
        assertEquals(listOf(R.id.addFav, R.id.share), shown(a))
    }

    @Test
    fun failedDetailsRequestLeavesScreenAsItIs() {
        val a = open("/movie/999", "", 0)
        // Idling, a real sleep and more idling give the failing request time to finish and its
        // callbacks time to run on the main looper.
        TestEnv.idle(2000)
        Thread.sleep(500)
        TestEnv.idle(500)
        assertFalse(a.isFinishing)
        assertFalse(a.viewModel.isLoaded)
        // An empty menu and a hidden button show that no part of a loaded state was applied.
        assertEquals(0, menu(a).size())
        assertFalse(a.findViewById<FloatingActionButton>(R.id.fab).isOrWillBeShown)
    }
}
