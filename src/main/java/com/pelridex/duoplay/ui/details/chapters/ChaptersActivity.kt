/*
 * Downloads a title's chapter JSON from Firebase Storage into a temporary cache file, builds a
 * season-to-chapters index off the main thread, adds one tab per season and lists the chapters of
 * the selected season. Tapping a chapter plays its only source directly or first asks which source
 * to use. The start callback marks the chapter seen, both in memory and in the database, then
 * redraws that season.
 */
package com.pelridex.duoplay.ui.details.chapters

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import app.catalog.Chapter
import app.catalog.SeasonIndex
import app.details.BottomItem
import app.details.ItemClickHandler
import app.details.OpenLinkAction
import app.details.OptionsAdapter
import app.host.Host
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.list.listItemsSingleChoice
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.pelridex.duoplay.R
import com.pelridex.duoplay.database.DB
import dao.SeenChapter
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * The chapters of a series (type 1, SourcesT) or novel (type 2, SourcesN), one tab per season.
 * Without a sources file it finishes with RESULT_CANCELED.
 */
class ChaptersActivity : AppCompatActivity() {
    /**
     * Empty until the index is built; showSeason reads it, so a season key it does not hold shows
     * no rows.
     */
    private var seasons: Map<String, List<Chapter>> = emptyMap()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_chapters)
        val id = intent.getStringExtra("id").orEmpty()
        val name = intent.getStringExtra("name").orEmpty()
        title = name
        // Type defaults to 1 when the extra is missing; any other value, such as 2 for novels,
        // reads SourcesN.
        val folder = if (intent.getIntExtra("type", 1) == 1) "SourcesT" else "SourcesN"
        // The temporary file is deleted both on download failure and after parsing.
        val file = File.createTempFile("chapters", "json", cacheDir)
        // Fetches e.g. "SourcesT/<id>.json" into the temporary file.
        Firebase.storage.reference.child("$folder/$id.json").getFile(file).addOnCompleteListener { task ->
            if (!task.isSuccessful) {
                file.delete()
                setResult(RESULT_CANCELED)
                finish()
                return@addOnCompleteListener
            }
            // The result is OK as soon as the download succeeds, before the file is parsed.
            setResult(RESULT_OK)
            lifecycleScope.launch {
                // Each Chapter reads its seen flag from the database, so the index is built off the main thread.
                seasons = withContext(Dispatchers.IO) {
                    SeasonIndex(id, name, intent.getStringExtra("image"), JSONObject(file.readText())).seasons
                }
                file.delete()
                val tabs = findViewById<TabLayout>(R.id.tabs)
                // Each tab's tag holds its season key, e.g. key "1" gives label "Temporada 1", so
                // a selection maps back to the index.
                seasons.keys.forEach { tabs.addTab(tabs.newTab().setText("Temporada $it").setTag(it)) }
                tabs.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab) = showSeason(tab.tag as String)
                    override fun onTabUnselected(tab: TabLayout.Tab) {}
                    override fun onTabReselected(tab: TabLayout.Tab) {}
                })
                // TabLayout selects the first tab it is given, but that happened before the
                // listener was added, so the first season is shown explicitly.
                seasons.keys.firstOrNull()?.let { showSeason(it) }
            }
        }
    }

    private fun showSeason(season: String) {
        val chapters = seasons[season].orEmpty()
        // Seen chapters get the seen icon, the rest get the play icon; the row text is the
        // chapter's describe().
        val items = chapters.map { BottomItem(if (it.wasSeen) R.drawable.ic_seen else R.drawable.ic_play, it.describe()) }
        // Taps map back by row text, so chapters with identical describe() text resolve to the
        // first of them.
        findViewById<RecyclerView>(R.id.recycler).adapter = OptionsAdapter(items) { text ->
            chapters.firstOrNull { it.describe() == text }?.let { play(it) }
        }
    }

    private fun play(chapter: Chapter) {
        val host = Host(this)
        val snackbarFactory = { text: String, length: Int ->
            Snackbar.make(findViewById(R.id.recycler), text, length).apply { show() }
        }
        // Once the chapter has started it is marked seen.
        val onStart = {
            chapter.wasSeen = true
            lifecycleScope.launch(Dispatchers.IO) { DB.INSTANCE.itemDao().markSeen(SeenChapter(chapter.entry.hash)) }
            showSeason(chapter.season)
        }
        // A single source skips the picker.
        if (chapter.sources.size == 1) {
            OpenLinkAction(chapter, host, onStart, snackbarFactory)()
        } else {
            val dialog = MaterialDialog(this)
            dialog.title(text = "Selecciona")
            dialog.listItemsSingleChoice(
                items = chapter.sources.map { it.name },
                selection = ItemClickHandler(host, dialog, chapter, onStart, snackbarFactory)
            )
            dialog.positiveButton(text = "Seleccionar")
            dialog.show()
        }
    }
}
