/*
 * Hosts the app's main screen: a navigation drawer over four top-level destinations, a search
 * view, the options menu, a signed-in user header, and startup checks. Opening the search view
 * navigates from the current top-level destination to its search destination. Submitting a query
 * publishes it through the activity-scoped SearchViewModel's LiveData, and closing the view clears
 * it to null and pops the back stack. onCreate must run first, since it sets appBarConfiguration,
 * wires the drawer and search listeners, and may finish the activity and open MovedActivity when a
 * remote config value is non-empty.
 */
package com.pelridex.duoplay

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.navigation.ui.AppBarConfiguration
import androidx.navigation.ui.navigateUp
import androidx.navigation.ui.setupActionBarWithNavController
import androidx.navigation.ui.setupWithNavController
import app.core.RemoteConfigHolder
import app.core.UpdateChecker
import app.dialog.dismissOnDestroy
import app.ui.setItemClickListener
import com.afollestad.materialdialogs.MaterialDialog
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.miguelcatalan.materialsearchview.MaterialSearchView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity(), MaterialSearchView.OnQueryTextListener, MaterialSearchView.SearchViewListener {

    /**
     * Assigned in onCreate. onSupportNavigateUp reads it, so reading it before onCreate would
     * throw UninitializedPropertyAccessException.
     */
    lateinit var appBarConfiguration: AppBarConfiguration

    private val viewModel by viewModels<SearchViewModel>()
    /**
     * Obtained through viewModels, so it is scoped to this activity and kept across configuration
     * changes; a null searchQuery means no search is active.
     */
    class SearchViewModel : ViewModel() {
        val searchQuery = MutableLiveData<String?>()
    }

    /**
     * Clears the query first, then pops the search destination that onSearchViewShown pushed.
     */
    override fun onSearchViewClosed() {
        viewModel.searchQuery.value = null
        findNavController(R.id.nav_host_fragment).popBackStack()
    }

    /**
     * Returning false leaves typing to the search view's default handling; a query is only
     * published on submit.
     */
    override fun onQueryTextChange(s: String): Boolean {
        return false
    }

    override fun onSupportNavigateUp(): Boolean {
        // Allow the drawer to open when the user presses the Up button.
        val navController = findNavController(R.id.nav_host_fragment)
        // When the nav controller cannot go up, this falls back to the default Up handling.
        return navController.navigateUp(appBarConfiguration) || super.onSupportNavigateUp()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)

        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        val navView = findViewById<NavigationView>(R.id.nav_view)
        val navController = findNavController(R.id.nav_host_fragment)

        // Passing each menu ID as a set of Ids because each
        // menu should be considered as top level destinations.
        val topLevelDestinations = setOf(
                R.id.nav_movies, R.id.nav_series, R.id.nav_novels, R.id.nav_favs)
        // Passing the drawer layout makes these four destinations show the drawer icon instead of
        // an Up arrow.
        appBarConfiguration = AppBarConfiguration(topLevelDestinations, drawerLayout)
        setupActionBarWithNavController(navController, appBarConfiguration)
        navView.setupWithNavController(navController)
        val menu = navView.menu
        val downloadsMenuItem = menu.findItem(R.id.nav_downloads)
        // Playstore builds hide the downloads item.
        downloadsMenuItem.isVisible = downloadsMenuItem.isVisible && BuildConfig.BUILD_TYPE != "playstore"
        // Each link item closes the drawer before starting the external view intent.
        menu.setItemClickListener(R.id.telegram) {
            drawerLayout.closeDrawers()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://t.me/ExampleChannel")))
        }
        menu.setItemClickListener(R.id.facebook) {
            drawerLayout.closeDrawers()
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/ExamplePage")))
        }
        // Flags 0 parses the string as a plain URI; unlike the two items above, the drawer is left
        // open.
        menu.setItemClickListener(R.id.playkids) {
            startActivity(Intent.parseUri("https://kids.example", 0))
        }
        // Logout asks for confirmation first; SignOutAction runs only from the positive button,
        // while the negative button just dismisses the dialog.
        menu.setItemClickListener(R.id.logout) {
            MaterialDialog(this).apply {
                dismissOnDestroy(this@MainActivity)
                message(text = "¿Desea cerrar sesión?")
                positiveButton(text = "Confirmar", click = SignOutAction(this@MainActivity))
                negativeButton(text = "Cancelar")
            }.show()
        }

        val searchView = findViewById<MaterialSearchView>(R.id.searchView)
        searchView.setHint("Buscar...")
        // The activity is both listeners, so search events reach the navigation and ViewModel code
        // below.
        searchView.setOnQueryTextListener(this)
        searchView.setOnSearchViewListener(this)

        // currentUser is null when no one is signed in, and the header then keeps its layout
        // defaults.
        val user = FirebaseAuth.getInstance().currentUser
        if(user != null) {
            // error() shows the launcher icon when the photo cannot be loaded.
            Glide.with(this)
                    .load(user.photoUrl)
                    .error(R.mipmap.ic_launcher)
                    .into(navView.getHeaderView(0).findViewById<ShapeableImageView>(R.id.headerImage))
            navView.getHeaderView(0).apply {
                // Falls back to the display name when the e-mail is null.
                findViewById<TextView>(R.id.email).text = user.email ?: user.displayName
            }
        }

        findViewById<TextView>(R.id.versionText).text = "Versión 1.1.34"

        val killSwitchTriggered = RemoteConfigHolder.remoteConfig.getString("kill_switch_red")
        if(killSwitchTriggered.isNotEmpty()) {
            // finish() does not stop onCreate, so the update check below is still launched.
            finish()
            startActivity(Intent(this, MovedActivity::class.java))
        }

        // Runs on the IO dispatcher inside lifecycleScope, so the check is cancelled when the
        // activity is destroyed; the coroutine scope itself is passed to UpdateChecker.
        lifecycleScope.launch(Dispatchers.IO) { UpdateChecker(this, this@MainActivity).check() }
    }

    /**
     * Only the four top-level destinations have an action to the search destination; from any
     * other destination nothing is navigated.
     */
    override fun onSearchViewShown() {
        val navController = findNavController(R.id.nav_host_fragment)
        val id: Int? = navController.currentDestination?.id
        when(id) {
            R.id.nav_movies -> navController.navigate(R.id.action_nav_movies_to_nav_search)
            R.id.nav_series -> navController.navigate(R.id.action_nav_series_to_nav_search)
            R.id.nav_novels -> navController.navigate(R.id.action_nav_novels_to_nav_search)
            R.id.nav_favs -> navController.navigate(R.id.action_nav_favs_to_nav_search)
        }
    }

    override fun onBackPressed() {
        when {
            // While the search view is open, back closes it and the activity stays.
            findViewById<MaterialSearchView>(R.id.searchView).isSearchOpen -> {
                findViewById<MaterialSearchView>(R.id.searchView).closeSearch()
            }
            else -> super.onBackPressed()
        }
    }

    override fun onQueryTextSubmit(s: String): Boolean {
        // Only the submitted text is published; observers see each submit, including a repeat of
        // the same query.
        viewModel.searchQuery.value = s
        return true
    }

    // Search
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        // Must follow inflate, because findItem needs the inflated search item, which setMenuItem
        // binds to open this search view.
        findViewById<MaterialSearchView>(R.id.searchView).setMenuItem(menu.findItem(R.id.search))
        return true
    }

    // Manage action button selections
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_qualify -> {
                try {
                    // The market: scheme opens a store app; when no app handles it,
                    // ActivityNotFoundException selects the web URL instead.
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.pelridex.duoplay"))
                    startActivity(intent)
                } catch (anfe: ActivityNotFoundException) {
                    val intent = Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=com.pelridex.duoplay"))
                    startActivity(intent)
                }
            }
            R.id.action_share -> {
                val share = Intent(Intent.ACTION_SEND)
                share.type = "text/plain"
                share.putExtra(Intent.EXTRA_TEXT, "¡Prueba esta app!\n" + "http://www.app.example/")
                // createChooser makes the user pick the target app each time, instead of using a
                // default.
                startActivity(Intent.createChooser(share, "Compartir"))
            }
            R.id.preferences -> {
                val intent = Intent(this, SettingsActivity::class.java)
                startActivity(intent)
            }
        }
        // No branch reports the item as consumed; every selection is also passed on to the default
        // handling.
        return super.onOptionsItemSelected(item)
    }
}
