/*
 * Backs a ViewPager with one GenreListFragment per GenreEntry, in list order. Each page's title is
 * the entry's genre, and its id, index and genre become the "id", "type" and "genre" arguments.
 * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the page on screen reach the resumed state.
 */
package ui.browse

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import app.catalog.GenreEntry

class GenrePagerAdapter(fm: FragmentManager, list: List<GenreEntry>) : FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    private val genres = list

    override fun getPageTitle(position: Int): CharSequence? {
        return genres[position].genre
    }

    override fun getItem(position: Int): Fragment {
        val genre = genres[position]
        return GenreListFragment().apply {
            arguments = Bundle().apply {
                putString("id", genre.id)
                putInt("type", genre.index)
                putString("genre", genre.genre)
            }
        }
    }

    override fun getCount(): Int {
        return genres.size
    }
}
