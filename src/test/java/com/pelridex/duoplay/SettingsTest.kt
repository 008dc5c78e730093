package com.pelridex.duoplay

import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import search.SearchFragment
import testenv.TestEnv
import ui.browse.GenreListFragment

/** The card size setting and the grids that follow it. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /** Columns of the grid in [fragment] once laid out (the screen is 320 px wide at density 1). */
    private fun columns(fragment: Fragment): Int {
        TestEnv.idle(100)
        return (fragment.requireView().findViewById<RecyclerView>(R.id.recycler).layoutManager as GridLayoutManager).spanCount
    }

    private fun drawer(main: MainActivity, item: Int) {
        main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(item, 0)
        TestEnv.idle()
    }

    @Test
    fun largerCardsGiveFewerColumnsInEveryGrid() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        drawer(main, R.id.nav_favs)
        val favs = TestEnv.shown(main)
        assertEquals(3, columns(favs)) // 92 dp cards by default
        // Settings opens from the overflow menu; "Muy grande" is picked in the card size dialog.
        shadowOf(main).clickMenuItem(R.id.preferences)
        val settings = Robolectric.buildActivity(SettingsActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        val screen = settings.supportFragmentManager.findFragmentById(R.id.settings) as PreferenceFragmentCompat
        val cardSize = screen.findPreference<ListPreference>("card_size_type")!!
        cardSize.performClick()
        TestEnv.idle()
        val list: ListView = (ShadowDialog.getLatestDialog() as AlertDialog).listView
        shadowOf(list).performItemClick(3)
        TestEnv.idle()
        assertEquals("140", cardSize.value)
        assertEquals("Muy grande", cardSize.summary)
        assertEquals(140, PreferenceManager.getDefaultSharedPreferences(settings).getInt("card_size", 0))
        settings.finish()
        // The open favourites grid is laid out again; the other grids use the size when next shown.
        assertEquals(2, columns(favs))
        drawer(main, R.id.nav_movies)
        assertEquals(2, columns(TestEnv.shown(main).childFragmentManager.fragments.filterIsInstance<GenreListFragment>().first()))
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.search, 0)
        TestEnv.idle()
        assertEquals(2, columns(TestEnv.shown(main).childFragmentManager.fragments.filterIsInstance<SearchFragment>().first()))
    }
}
