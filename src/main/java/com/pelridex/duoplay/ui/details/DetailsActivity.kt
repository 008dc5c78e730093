/*
 * Shows the details screen for one content link, taken from a deep-link URI or from the "link"
 * extra, and derives a type and a numeric id from it. onCreate sets up the Room database if it is
 * missing, the cover, the toolbar and the tabbed pager, then observes the view model's details
 * load through a DelegatingTask bound to this activity. Once the view model reports loaded, the
 * options menu is rebuilt asynchronously from a favorites lookup. Menu actions change favorites,
 * share, or open a support page, and then invalidate the menu. loadSources looks up a JSON file in
 * Firebase Storage.
 */
package com.pelridex.duoplay.ui.details

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.TransitionDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.ImageView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.room.Room
import androidx.viewpager.widget.ViewPager
import app.catalog.FavoriteItem
import app.core.AdManager
import app.details.DetailsCallback
import app.details.DetailsPagerAdapter
import app.details.DetailsViewModel
import app.tasks2.DelegatingTask
import app.ui.applyReleaseOptions
import app.ui.withRandomUA
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.tabs.TabLayout
import com.google.firebase.ktx.Firebase
import com.google.firebase.storage.ktx.storage
import com.pelridex.duoplay.BuildConfig
import com.pelridex.duoplay.CustomApplication
import com.pelridex.duoplay.R
import com.pelridex.duoplay.database.DB
import java.io.File
import java.io.FileOutputStream
import java.net.URLDecoder
import java.net.URLEncoder
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class DetailsActivity: AppCompatActivity() {
    companion object{
        const val TYPE_DEFAULT = 0
    }

    val viewModel: DetailsViewModel by viewModels()

    /**
     * An explicit "type" extra wins; otherwise the type is 1 when the link contains "tv" anywhere,
     * for example ".../tv/12". Reading this forces link to be evaluated first.
     */
    val type by lazy {
        intent.getIntExtra("type", if(link?.contains("tv") == true) 1 else TYPE_DEFAULT)
    }

    val link by lazy {
        // For a deep link, the text after the last "?data=" is URL-decoded, so
        // "...share?data=a%2Fb" gives "a/b", the reverse of the share URL built below. If "?data="
        // is absent, substringAfterLast returns the whole string, and that whole string is
        // decoded.
        if(intent.data != null) intent.dataString?.substringAfterLast("?data=")?.let { URLDecoder.decode(it, "UTF-8") }
        else intent.getStringExtra("link")
    }

    /**
     * Takes the first run of digits after a slash, so "/movie/42-x" gives "42". It is null when
     * the link is null or has no such digits.
     */
    val contentId by lazy {
        "/(\\d+)".toRegex().find(link.orEmpty())?.destructured?.component1()
    }

    /**
     * Used as the share subject and stored in FavoriteItem.
     */
    var subject = ""
    /**
     * Stays null until known. Only an explicit false makes the request menu item visible.
     */
    var available : Boolean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_details)
        // DB.INSTANCE is lateinit: build the database only on first use
        val dbInitialized = try {
            DB.INSTANCE
            true
        } catch (e: UninitializedPropertyAccessException) {
            false
        }
        if (!dbInitialized) {
            DB.INSTANCE = Room.databaseBuilder(CustomApplication.getAppContext(), DB::class.java, "database")
                .fallbackToDestructiveMigration()
                .build()
        }
        AdManager.loadAd(this)
        findViewById<FloatingActionButton>(R.id.fab).hide()
        findViewById<FloatingActionButton>(R.id.fab).setImageResource(if(type == TYPE_DEFAULT) R.drawable.ic_play else R.drawable.ic_list_numbered)

        // The cover loads only for a non-blank "image" extra. Sharing relies on the same check
        // before it reads this ImageView's drawable.
        if(!intent.getStringExtra("image").isNullOrBlank()){
            Glide.with(this)
                .load(intent.getStringExtra("image")?.withRandomUA())
                .applyReleaseOptions()
                .into(findViewById<ImageView>(R.id.image))
        }

        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.title = " "
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        findViewById<ViewPager>(R.id.pager).adapter = DetailsPagerAdapter(supportFragmentManager)


        findViewById<TabLayout>(R.id.tabs).setupWithViewPager(findViewById(R.id.pager))
        viewModel.loadDetails(link).observe(this, DelegatingTask(this))
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Until the view model is loaded, nothing is inflated. The coroutine clears and inflates
        // the menu after the DB query, so the items appear after this method has already returned.
        if(viewModel.isLoaded){
            lifecycleScope.launch(Dispatchers.Main) {
                val isFavorite = DB.INSTANCE.favoriteDao().isFavorite(link!!)
                menu?.clear()
                if(isFavorite){
                    menuInflater.inflate(R.menu.menu_details_full, menu)
                }else{
                    menuInflater.inflate(R.menu.menu_details_empty, menu)
                }
                // Hidden when available is null or true, and in the "playstore" build type.
                menu?.findItem(R.id.doRequest)?.isVisible = available == false && BuildConfig.BUILD_TYPE != "playstore"
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Follows the top layer of nested TransitionDrawables, such as a crossfade, down to a
     * BitmapDrawable. Any other drawable type throws ClassCastException, which the share block
     * catches.
     */
    fun Drawable.unwrap(): BitmapDrawable {
        return if (this is TransitionDrawable) this.getDrawable(this.numberOfLayers - 1).unwrap() else this as BitmapDrawable
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        lifecycleScope.launch {
            // Built for every item, share included. The image comes from the extra, then from the
            // view model's imageSrc, then falls back to an empty string. link!! throws when the
            // link is null.
            val favoriteItem = FavoriteItem(link!!, intent.getStringExtra("image").takeUnless { it.isNullOrBlank() } ?: viewModel.liveData.value?.imageSrc.orEmpty(), type, subject)
            when (item.itemId) {
                R.id.addFav -> {
                    DB.INSTANCE.favoriteDao().insert(favoriteItem)
                }
                R.id.removeFav -> {
                    DB.INSTANCE.favoriteDao().delete(favoriteItem)
                }
                R.id.share -> {
                    // Runs on the IO dispatcher because the cover is written to a file in
                    // cacheDir, and the chooser is started from that thread.
                    lifecycleScope.launch(Dispatchers.IO) {
                        try {
                            val sharePage = "http://www.media.example/share?data=${URLEncoder.encode(link, "UTF-8")}"
                            val shareIntent = Intent(Intent.ACTION_SEND)
                            shareIntent.type = "image/png"
                            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
                            shareIntent.putExtra(Intent.EXTRA_TEXT, sharePage)

                            intent.getStringExtra("image")?.takeIf { it.isNotEmpty() }?.let {
                                val bitmapDrawable = findViewById<ImageView>(R.id.image).drawable.unwrap()
                                // Each share creates a new temporary PNG in cacheDir.
                                val file = File.createTempFile("cover_", ".png", cacheDir)
                                FileOutputStream(file).use { bitmapDrawable.bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
                                // The authority string must match a FileProvider declared for this
                                // app, or getUriForFile throws.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this@DetailsActivity, "com.pelridex.duoplay.fileprovider", file))
                            }
                            startActivity(Intent.createChooser(shareIntent, "Compartir"))
                        }catch (ex: Exception){
                            ex.printStackTrace()
                        }
                    }
                }

                R.id.doRequest -> {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://support.example/")))
                    }catch (ex: Exception){
                        ex.printStackTrace()
                    }
                }
            }
            // For share, the inner launch is not awaited, so the menu is invalidated without
            // waiting for the share to finish.
            invalidateOptionsMenu()
        }

        // Returns at once, before the coroutine's database work has run.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a cancelled result for request code 6698 shows the snackbar, anchored to the hidden
        // FAB.
        if(requestCode == 6698 && resultCode == Activity.RESULT_CANCELED){
            Snackbar.make(findViewById<FloatingActionButton>(R.id.fab), "Contenido no agregado. Solicitalo", Snackbar.LENGTH_SHORT).show()
        }
    }

    fun loadSources(type: Int){
        // Picks the storage folder: TYPE_DEFAULT maps to "SourcesM", 1 to "SourcesT", any other
        // value to "SourcesN". Type 1 with contentId "42" gives "SourcesT/42.json".
        val refString = when(type){
            TYPE_DEFAULT -> "SourcesM"
            1 -> "SourcesT"
            else -> "SourcesN"
        }

        val seasonsRef = Firebase.storage.reference.child("$refString/${contentId}.json")
        // Success and failure both reach DetailsCallback, which records availability.
        seasonsRef.downloadUrl.addOnCompleteListener(DetailsCallback(type, this))
    }

    override fun onSupportNavigateUp(): Boolean {
        // Up navigation behaves like Back before the superclass handles it.
        onBackPressed()
        return super.onSupportNavigateUp()
    }
}
