/*
 * Builds the two search tabs: each position creates a new SearchFragment whose "type" argument
 * equals the position, so page 0 searches "movie" results and page 1 searches "tv".
 */
package search

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class SearchPagerAdapter(fm: FragmentManager) :
    FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
    /**
     * This count must match getItem and getPageTitle, which handle only positions 0 and 1.
     */
    override fun getCount(): Int {
        return 2
    }

    override fun getItem(position: Int): Fragment {
        val f = SearchFragment()

        val bundle = Bundle()
        bundle.putInt("type", position)
        f.arguments = bundle

        return f
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return if (position == 0) "peliculas" else "series"
    }
}
