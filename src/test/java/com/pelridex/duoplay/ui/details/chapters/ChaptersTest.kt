/*
 * Follows the path from the play button of DetailsActivity to ChaptersActivity and on to a player
 * or browser. pressPlay waits for the details, clicks the floating button and takes the started
 * request, and chapters builds that request into a ChaptersActivity and waits until it has tabs.
 * rows lays a RecyclerView out at a fixed size and pairs each row with the text of its last
 * TextView, and clickDialogRow uses it on the latest MaterialDialog. Each test stores a sources
 * JSON file, and playing a chapter must turn its icon to ic_seen, which chapterRows reads from the
 * drawable's resource id.
 */
package com.pelridex.duoplay.ui.details.chapters

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.SnackbarContentLayout
import com.google.android.material.tabs.TabLayout
import com.pelridex.duoplay.R
import com.pelridex.duoplay.ui.details.DetailsActivity
import com.pelridex.duoplay.ui.downloads.EmbedBrowser
import org.junit.After
import org.junit.Assert.assertEquals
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

/** The play button of series and novels opens their chapters, one tab a season; a played chapter shows as seen. */
@RunWith(RobolectricTestRunner::class)
class ChaptersTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun env() {
        TestEnv.proxy(true)
        // Only e1 is served, and it is the only chapter link the tests play.
        TestEnv.serve("media.example", "/e1.mp4", "video")
    }

    @After
    fun off() = TestEnv.proxy(false)

    /**
     * Depth-first walk that yields a view before its descendants, used to find dialog texts and
     * the snackbar.
     */
    private fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    /** Lays out [rv] and gives its rows with their text. */
    private fun rows(rv: RecyclerView): List<Pair<View, String>> {
        // The exact 1000x3000 measure and layout make the RecyclerView create its row views so
        // they can be read.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1000, 3000)
        // The last TextView in a row is taken as its label, and last() throws if a row has none.
        return (0 until rv.childCount).map { rv.getChildAt(it) }.map { row -> row to views(row).filterIsInstance<TextView>().last().text.toString() }
    }

    /**
     * Null unless the latest dialog is a MaterialDialog that is still showing, so a dismissed
     * dialog is never clicked.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }

    private fun clickDialogRow(text: String) {
        // Waits for both the dialog and a row with that text, since the dialog comes up after the
        // chapter click is handled.
        TestEnv.waitFor { dialog()?.let { d -> rows(d.getRecyclerView()).any { it.second == text } } == true }
        rows(dialog()!!.getRecyclerView()).first { it.second == text }.first.performClick()
    }

    private fun started(): Intent {
        var intent: Intent? = null
        // Read from the application's shadow, so starts made through the application context are
        // caught as well, and the also block keeps the intent the read takes off the queue.
        TestEnv.waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    /** The chapter rows shown, each with whether its icon is ic_seen. */
    private fun chapterRows(a: ChaptersActivity) = rows(a.findViewById(R.id.recycler)).map { (row, text) ->
        text to (shadowOf(row.findViewById<ImageView>(R.id.img).drawable).createdFromResId == R.drawable.ic_seen)
    }

    private fun tabs(a: ChaptersActivity) = a.findViewById<TabLayout>(R.id.tabs).let { t -> (0 until t.tabCount).map { t.getTabAt(it)!!.text.toString() } }

    /** Opens the details of [link] and presses its play button; gives the screen and its request for chapters. */
    private fun pressPlay(link: String, type: Int): Pair<DetailsActivity, Intent> {
        val d = Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
            .putExtra("link", link).putExtra("image", "").putExtra("type", type)).setup().get()
        TestEnv.waitFor { d.viewModel.isLoaded }
        d.findViewById<FloatingActionButton>(R.id.fab).performClick()
        val request = shadowOf(d).nextStartedActivityForResult
        assertEquals(6698, request.requestCode)
        assertEquals(ChaptersActivity::class.java.name, request.intent.component?.className)
        // Cleared so the chapters request is not what a later read of started intents returns.
        shadowOf(d).clearNextStartedActivities()
        return d to request.intent
    }

    private fun chapters(intent: Intent) = Robolectric.buildActivity(ChaptersActivity::class.java, intent).setup().get()
        .also { c -> TestEnv.waitFor { tabs(c).isNotEmpty() } }

    @Test
    fun seriesOpensChaptersBySeasonAndPlayedChapterShowsAsSeen() {
        TestEnv.store("SourcesT/1001.json", """{"temporadas":[
            {"temporada":"1","capitulo":"Capitulo 1","url":"http://media.example/e1.mp4"},
            {"temporada":"1","capitulo":"Capitulo 2","url":"http://media.example/e2.mp4"},
            {"temporada":"2","capitulo":"Capitulo 1","url":"http://media.example/e3.mp4"}]}""")
        // Installs a package under this name before playing; the started intent is then checked
        // only for its data.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.gmplayer" })
        val (_, intent) = pressPlay("/tv/1001?language=es", 1)
        // The extras carry the id from the link without its query, the type, and the title loaded
        // on the details screen.
        assertEquals(listOf("1001", 1, "Los guardianes del valle"), listOf(intent.getStringExtra("id"), intent.getIntExtra("type", -1), intent.getStringExtra("name")))

        val c = chapters(intent)
        assertEquals(listOf("Temporada 1", "Temporada 2"), tabs(c))
        val c1 = "Los guardianes del valle T1 C1"
        // Only season 1 shows while the first tab is selected, and each name is the title, T with
        // the season and C with the chapter number.
        assertEquals(listOf(c1 to false, "Los guardianes del valle T1 C2" to false), chapterRows(c))
        rows(c.findViewById(R.id.recycler))[0].first.performClick()
        clickDialogRow("Reproducir")
        assertEquals(Uri.parse("http://media.example/e1.mp4"), started().data)
        // The seen mark comes back into the list after the player starts, so it is waited for, not
        // asserted at once.
        TestEnv.waitFor { chapterRows(c)[0] == c1 to true }
        c.findViewById<TabLayout>(R.id.tabs).getTabAt(1)!!.select()
        assertEquals(listOf("Los guardianes del valle T2 C1" to false), chapterRows(c))
        // Opened again, the chapter is still seen.
        assertEquals(c1 to true, chapterRows(chapters(intent))[0])
    }

    @Test
    fun novelReadsSourcesNPicksASourceAndMissingFileGivesItsMessage() {
        // Removes any earlier SourcesN/1003.json so the first opening finds no file.
        File(TestEnv.storage, "SourcesN/1003.json").delete()
        val (details, intent) = pressPlay("/tv/1003?language=es", 2)
        val missing = Robolectric.buildActivity(ChaptersActivity::class.java, intent).setup().get()
        // Without the file the chapters screen finishes by itself with RESULT_CANCELED.
        TestEnv.waitFor { missing.isFinishing }
        assertEquals(Activity.RESULT_CANCELED, shadowOf(missing).resultCode)
        // The cancelled result is handed to the details screen by hand, and the snackbar text
        // shows how it answers a missing file.
        shadowOf(details).receiveResult(intent, Activity.RESULT_CANCELED, null)
        TestEnv.waitFor {
            views(details.window.decorView).any { it is SnackbarContentLayout && it.messageView.text.toString() == "Contenido no agregado. Solicitalo" }
        }

        val page = "http://host.example/embed/n1.html"
        // The novel file uses seasons, chapter and sources keys, unlike the temporadas list of the
        // series file, with one source per language.
        TestEnv.store("SourcesN/1003.json", """{"seasons":[{"season":"1","chapter":"Episodio 7",
            "sources":[{"language":"Latino","url":"http://media.example/e1.mp4"},{"language":"Latino (Navegador)","url":"$page"}]}]}""")
        val c = chapters(intent)
        rows(c.findViewById(R.id.recycler))[0].first.performClick()
        clickDialogRow("Latino (Navegador)")
        // Picking a source row only selects it, and the positive button confirms the choice.
        dialog()!!.getActionButton(WhichButton.POSITIVE).performClick()
        val browser = started()
        assertEquals(EmbedBrowser::class.java.name, browser.component?.className)
        assertEquals(page, browser.getStringExtra("url"))
        // Episodio 7 gives C7 in the row name, and the browser start marks it as seen.
        TestEnv.waitFor { chapterRows(c) == listOf("Corazón de hacienda T1 C7" to true) }
    }
}
