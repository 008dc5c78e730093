/*
 * Base for screens that show a source's genres as swipeable tabs. A subclass supplies the genre
 * list. GenrePagerAdapter turns each entry into a GenreListFragment page, using the child fragment
 * manager.
 */
package ui.browse

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import app.catalog.GenreEntry
import com.google.android.material.tabs.TabLayout
import com.pelridex.duoplay.R

abstract class SourceTabsFragment : Fragment(R.layout.fragment_source) {

    abstract fun getGenres(): List<GenreEntry>

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val pager = requireView().findViewById<ViewPager>(R.id.pager)
        val fm = childFragmentManager
        val genres = getGenres()
        // Up to four tabs share the width evenly; with more, the tab strip scrolls.
        requireView().findViewById<TabLayout>(R.id.tabs).tabMode = if (genres.size <= 4)
            TabLayout.MODE_FIXED else TabLayout.MODE_SCROLLABLE
        pager.adapter = GenrePagerAdapter(fm, genres)
        // A single genre hides the tab strip and is never linked to the pager.
        if (getGenres().size == 1)
            requireView().findViewById<TabLayout>(R.id.tabs).visibility = View.GONE
        else {
            // Keeps up to 10 pages on each side alive, so going back to a nearby tab does not
            // rebuild its list.
            requireView().findViewById<ViewPager>(R.id.pager).offscreenPageLimit = 10
            requireView().findViewById<TabLayout>(R.id.tabs).setupWithViewPager(requireView().findViewById(R.id.pager))
        }
    }

}
