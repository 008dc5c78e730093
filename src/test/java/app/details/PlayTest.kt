/*
 * Robolectric tests of the play flow, from a movie's play button through the source picker,
 * LinkResolver and player sheet to the intents they start. HTTP requests go through the test proxy
 * to pages registered with TestEnv.serve, and source files are written with TestEnv.store. The
 * helpers lay out and read the showing MaterialDialog, click its rows by text and poll for the
 * next started activity, because most steps finish asynchronously. host gives the sheet and the
 * resolver a bare themed activity when a test needs no details screen.
 */
package app.details

import android.Manifest
import android.app.DownloadManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import app.extract.VideoLink
import app.host.Host
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.afollestad.materialdialogs.list.getRecyclerView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.snackbar.SnackbarContentLayout
import com.pelridex.duoplay.R
import com.pelridex.duoplay.ui.details.DetailsActivity
import com.pelridex.duoplay.ui.downloads.EmbedBrowser
import com.veltelix.jordan.excuseme.view.InvisibleActivity
import kotlinx.coroutines.launch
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

/** A movie's play button, the embedded browser and the download methods of the player sheet. */
@RunWith(RobolectricTestRunner::class)
class PlayTest {
    /**
     * A getter, so it is read again on each use and always gives the current test's application.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private val video = "http://media.example/video.mp4"

    @Before
    fun env() {
        TestEnv.proxy(true)
        TestEnv.serve("media.example", "/video.mp4", "video")
    }

    @After
    fun off() = TestEnv.proxy(false)

    /**
     * Registers a package with only its name. That is all the flows under test need to see the
     * player or IDM as installed.
     */
    private fun install(pkg: String) = shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })

    /**
     * A depth-first walk that yields the view itself and then every descendant in child order.
     */
    private fun views(v: View): Sequence<View> = sequence {
        yield(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) yieldAll(views(v.getChildAt(i)))
    }

    /**
     * Null unless the latest dialog is a MaterialDialog that is still showing, so a dismissed
     * dialog reads as no dialog.
     */
    private fun dialog() = (ShadowDialog.getLatestDialog() as? MaterialDialog)?.takeIf { it.isShowing }

    /** The texts of the showing dialog, its list laid out. */
    private fun dialogTexts(): List<String> {
        val d = dialog() ?: return emptyList()
        // RecyclerView rows exist only after layout. If the dialog has a list, it is measured and
        // laid out at 1000 by 3000 px so its row texts can be read. runCatching covers dialogs
        // without a list.
        runCatching { d.getRecyclerView() }.getOrNull()?.apply {
            measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY))
            layout(0, 0, 1000, 3000)
        }
        return views(d.window!!.decorView).filterIsInstance<TextView>().map { it.text.toString() }.toList()
    }

    /** Clicks the row [text] of the dialog showing it; a single-choice list is then confirmed. */
    private fun clickRow(text: String, confirm: Boolean = false) {
        TestEnv.waitFor { text in dialogTexts() }
        val rv = dialog()!!.getRecyclerView()
        // The row is found by its text and then climbed to the direct child of the RecyclerView,
        // which is the view that takes the click.
        var row: View = views(rv).filterIsInstance<TextView>().first { it.text.toString() == text }
        while (row.parent !== rv) row = row.parent as View
        row.performClick()
        // In a single-choice list a click only marks the row, and the positive button confirms it.
        if (confirm) dialog()!!.getActionButton(WhichButton.POSITIVE).performClick()
    }

    private fun started(): Intent {
        var intent: Intent? = null
        // Polls until a start is recorded and keeps that intent. nextStartedActivity consumes it,
        // so each call returns the next intent started.
        TestEnv.waitFor { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    private fun movie(id: Int): DetailsActivity {
        // Opens the details screen for the given id and waits until its view model reports loaded,
        // so the play button has data to act on.
        val a = Robolectric.buildActivity(DetailsActivity::class.java, Intent(app, DetailsActivity::class.java)
            .putExtra("link", "/movie/$id?language=es").putExtra("image", "").putExtra("type", 0)).setup().get()
        TestEnv.waitFor { a.viewModel.isLoaded }
        return a
    }

    private fun play(a: DetailsActivity) = a.findViewById<FloatingActionButton>(R.id.fab).performClick()

    /** A bare screen to open the player sheet and the link resolver on. */
    private val host by lazy {
        // The activity is built on first use inside the running test. The app theme is set before
        // setup, so its views take the app's styles.
        Host(Robolectric.buildActivity(AppCompatActivity::class.java).also { it.get().setTheme(R.style.AppTheme) }.setup().get())
    }

    /**
     * Uses a no-op callback, so results are read only from the intents the sheet starts.
     */
    private fun sheet(link: VideoLink, title: String = "Título") = PlayerSheet.showChooserSheet(host, title, "", link) {}

    /**
     * Runs on the host activity's lifecycle scope, and snackbars are shown on that activity's
     * content view.
     */
    private fun resolve(link: String) = host.activity.lifecycleScope.launch {
        LinkResolver({ text, length -> Snackbar.make(host.activity.findViewById(android.R.id.content), text, length) }, link, host, "Título", null) {}.run()
    }

    @Test
    fun moviePlayButtonReachesPlayerSheetAndPlaysExtractedLink() {
        // The source is stored before the screen opens, and the player package is installed, so
        // Reproducir targets it directly.
        TestEnv.store("SourcesM/550.json", """{"url":"$video"}""")
        install("com.example.gmplayer")
        play(movie(550))
        // One source: no picker; the link is extracted and the player sheet offers all four actions.
        TestEnv.waitFor { "Descargar" in dialogTexts() }
        assertTrue(dialogTexts().containsAll(listOf("Reproducir", "Enviar a Chromecast", "Enviar a Smart TV")))
        clickRow("Reproducir")
        val player = started()
        assertEquals(Uri.parse(video), player.data)
        assertEquals("video/mp4", player.type)
        assertEquals("com.example.gmplayer", player.`package`)
        // The title extra comes from the loaded movie details.
        assertEquals("El último guardián", player.getStringExtra("title"))
    }

    @Test
    fun sourcesFileErrorsEndInTheirMessages() {
        // Deleted first, so the first pass finds no sources file at all.
        File(TestEnv.storage, "SourcesM/553.json").delete()
        val a = movie(553)
        val snackbars = { views(a.window.decorView).filterIsInstance<SnackbarContentLayout>().map { it.messageView.text.toString() }.toList() }
        // Three passes: a missing file (null keeps it missing), malformed JSON, and JSON without
        // sources. Each must show its own message.
        for ((json, message) in listOf(null to "Contenido no agregado. Solicitalo", "{nope" to "Error al leer fuentes", "{}" to "Archivo sin fuentes")) {
            json?.let { TestEnv.store("SourcesM/553.json", it) }
            play(a)
            TestEnv.waitFor { message in snackbars() }
            // Waits for each snackbar to leave, so the next pass cannot match a message left from
            // the previous one.
            TestEnv.waitFor { snackbars().isEmpty() }
        }
    }

    @Test
    fun severalSourcesOpenPickerAndNavegadorSourceOpensEmbedBrowser() {
        val page = "http://host.example/embed/551.html"
        TestEnv.serve("host.example", "/embed/551.html", "<video src=\"$video\"></video>")
        // Two sources make the picker appear. The second is labelled "(Navegador)", so picking it
        // starts EmbedBrowser with its page instead of extracting.
        TestEnv.store("SourcesM/551.json", """{"sources":[{"idioma":"Latino","url":"$video"},{"idioma":"Latino (Navegador)","url":"$page"}]}""")
        play(movie(551))
        TestEnv.waitFor { "Selecciona" in dialogTexts() }
        clickRow("Latino (Navegador)", confirm = true)
        val browser = started()
        assertEquals(EmbedBrowser::class.java.name, browser.component?.className)
        assertEquals(page, browser.getStringExtra("url"))
        // The embedded browser loads that page.
        val web = Robolectric.buildActivity(EmbedBrowser::class.java, browser).setup().get().window.decorView
        // EmbedBrowser is built from the started intent itself, so it reads that intent's url
        // extra and loads that page into its only WebView.
        assertEquals(page, shadowOf(views(web).filterIsInstance<WebView>().single()).lastLoadedUrl)
    }

    @Test
    fun linkResolverRoutesByExtractionResult() {
        // No extractor takes the link: the embedded browser opens it.
        resolve("http://unknown.example/watch/1")
        // The browser intent carries the unchanged link in its url extra.
        assertEquals("http://unknown.example/watch/1", started().getStringExtra("url"))
        // A link that does not answer: the broken-link report.
        resolve("http://media.example/gone.mp4")
        TestEnv.waitFor { "Enlace dañado" in dialogTexts() }
        dialog()!!.getActionButton(WhichButton.POSITIVE).performClick()
        // The report intent travels as EXTRA_INTENT of the started intent. Its text ends with the
        // title and the failing link.
        val report = started().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertTrue(report.getStringExtra(Intent.EXTRA_TEXT)!!.endsWith("Título (http://media.example/gone.mp4)"))
        // Several qualities: the picked one reaches the player sheet.
        TestEnv.serve("fembed.com", "/api/source/abc",
            """{"success":true,"data":[{"label":"480p","file":"http://fvs.example/480.mp4"},{"label":"720p","file":"http://fvs.example/720.mp4"}]}""")
        // The resolver reads this fembed link through its /api/source path, served above with two
        // qualities, so a quality picker appears.
        resolve("http://fembed.com/v/abc")
        install("com.example.gmplayer")
        // The player is installed before the sheet opens, so Reproducir goes straight to it with
        // the chosen 720p file.
        clickRow("720p", confirm = true)
        clickRow("Reproducir")
        assertEquals(Uri.parse("http://fvs.example/720.mp4"), started().data)
    }

    @Test
    fun reproducirNeedsThePlayerAppUnlessThePreferenceIsOff() {
        // The preference is at its default and the player is not installed, so Reproducir opens
        // the player's store page.
        sheet(VideoLink("720p", video))
        clickRow("Reproducir")
        assertEquals(Uri.parse("market://details?id=com.example.gmplayer"), started().data)
        // commit() writes synchronously, so the next sheet already reads the preference as off.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_rec_player", false).commit()
        sheet(VideoLink("720p", video))
        clickRow("Reproducir")
        // With the preference off, Reproducir wraps the view intent in a chooser titled
        // "Reproducir en".
        val chooser = started()
        assertEquals("Reproducir en", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE))
        assertEquals(Uri.parse(video), chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.data)
        // A link with headers offers only "Reproducir", and needs the player even with the preference off.
        install("com.example.gmplayer")
        sheet(VideoLink("720p", video, mapOf("Referer" to "http://host.example/")))
        TestEnv.waitFor { "Reproducir" in dialogTexts() }
        assertTrue("Descargar" !in dialogTexts())
        clickRow("Reproducir")
        // Headers are passed as one flat array of name and value pairs.
        assertEquals(listOf("Referer", "http://host.example/"), started().getStringArrayExtra("headers")!!.toList())
    }

    /**
     * Opens the sheet for the shared video under the given title, picks Descargar, waits for the
     * method dialog and clicks one method.
     */
    private fun download(title: String, method: String) {
        sheet(VideoLink("720p", video), title)
        clickRow("Descargar")
        TestEnv.waitFor { "Método de descarga" in dialogTexts() }
        clickRow(method)
    }

    @Test
    fun directDownloadQueuesTitleFileInDownloadsFolderOnlyWithPermission() {
        val downloads = shadowOf(app.getSystemService(DownloadManager::class.java))
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        download("Cap. 1: Inicio?", "Descarga directa")
        TestEnv.waitFor { downloads.requestCount == 1 }
        val request = shadowOf(downloads.getRequest(0))
        assertEquals(Uri.parse(video), request.uri)
        assertEquals("Cap. 1: Inicio?", request.title)
        // The title becomes the file name. "Cap. 1: Inicio?" loses its dot, colon and question
        // mark, gains .mp4 and is saved in the app's Downloads folder as "Cap 1 Inicio.mp4".
        assertEquals(File(app.getExternalFilesDir("Downloads"), "Cap 1 Inicio.mp4").path, request.destination.path)
        // Not granted: asked through InvisibleActivity; a denial queues nothing.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        download("Cap 2", "Descarga directa")
        val ask = started()
        assertEquals(InvisibleActivity::class.java.name, ask.component?.className)
        val invisible = Robolectric.buildActivity(InvisibleActivity::class.java, ask).setup().get()
        // The answer is delivered by hand, with request code 1 as in InvisibleActivity.onCreate.
        invisible.onRequestPermissionsResult(1, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), intArrayOf(PackageManager.PERMISSION_DENIED))
        // Gives the denied status time to reach the download code. The count must stay at the one
        // earlier request.
        TestEnv.idle(500)
        assertTrue(invisible.isFinishing)
        assertEquals(1, downloads.requestCount)
    }

    @Test
    fun idmOpensItsStorePageWhenMissingThenTheLinkInTheApp() {
        val idm = "idm.internet.download.manager"
        download("Cap 1", "IDM")
        TestEnv.waitFor { "Abrir IDM" in dialogTexts() }
        dialog()!!.getActionButton(WhichButton.POSITIVE).performClick()
        // Without IDM installed, the dialog's positive button opens IDM's store page.
        assertEquals(Uri.parse("market://details?id=$idm"), started().data)
        // Installed and chosen before: the link goes straight to it.
        install(idm)
        val main = ComponentName(idm, "$idm.Main")
        // A launcher activity is registered for IDM, so the app can find its main component.
        shadowOf(app.packageManager).addActivityIfNotPresent(main)
        shadowOf(app.packageManager).addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        download("Cap 1", "IDM")
        val open = started()
        // The view intent is aimed at the IDM package, with the video as its data.
        assertEquals(idm, open.`package`)
        assertEquals(Uri.parse(video), open.data)
    }
}
