package ui.browse

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.i0_2
import app.catalog.GenreEntry

class GenrePagerAdapter(fm: FragmentManager, list: List<GenreEntry>) : i0_2(fm, 1) {
    private val genres = list

    /**
     * The tab title for a page is its genre name.
     */
    override fun d(position: Int): CharSequence? {
        return genres[position].genre
    }

    /**
     * Each page gets a new list fragment with the "id", "type" and "genre" arguments that
     * GenreListFragment reads.
     */
    override fun k(position: Int): Fragment {
        val genre = genres[position]
        return GenreListFragment().apply {
            arguments = Bundle().apply {
                putString("id", genre.itemId)
                putInt("type", genre.index)
                putString("genre", genre.genre)
            }
        }
    }

    override fun c(): Int {
        return genres.size
    }
}
