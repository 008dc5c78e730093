/*
 * Inserts one favourite through the Room DAO, opens the favourites screen from MainActivity's
 * drawer and checks that the grid follows the table. One row appears, tapping it starts
 * DetailsActivity with the favourite's link, image and type, and deleting the favourite through
 * the DAO empties the adapter with no further UI action.
 */
package com.pelridex.duoplay.ui.favs

import androidx.navigation.findNavController
import androidx.recyclerview.widget.RecyclerView
import app.catalog.FavoriteItem
import com.google.android.material.navigation.NavigationView
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R
import com.pelridex.duoplay.database.DB
import com.pelridex.duoplay.ui.details.DetailsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testenv.TestEnv

/** The favourites grid in MainActivity. */
@RunWith(RobolectricTestRunner::class)
class FavsTest {
    @Test
    fun favouritesShowOpenDetailsAndFollowRemoval() {
        // The link and image given here are compared below with the extras of the details intent,
        // and the type 0 with its type extra.
        val fav = FavoriteItem("/movie/550?language=es", "http://img.example/c.png", 0, "El último guardián")
        runBlocking { DB.INSTANCE.favoriteDao().insert(fav) }
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_favs, 0)
        TestEnv.idle()
        // The nav controller's destination shows that the drawer click navigated, and not only
        // that some recycler exists.
        assertEquals(R.id.nav_favs, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        val recycler = main.findViewById<RecyclerView>(R.id.recycler)
        TestEnv.waitFor { recycler.childCount == 1 }

        // A tap opens the title's details.
        recycler.getChildAt(0).performClick()
        TestEnv.idle()
        val details = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component?.className)
        assertEquals(fav.link, details.getStringExtra("link"))
        assertEquals(fav.image, details.getStringExtra("image"))
        assertEquals(0, details.getIntExtra("type", -1))

        // Removing the favourite takes it off the grid.
        runBlocking { DB.INSTANCE.favoriteDao().delete(fav) }
        // The adapter's item count is watched, not childCount, because the rows are not laid out
        // again after the deletion.
        TestEnv.waitFor { recycler.adapter!!.itemCount == 0 }
    }
}
