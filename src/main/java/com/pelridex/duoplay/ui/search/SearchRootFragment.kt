/*
 * Search screen with tabs: the pager gets its pages from SearchPagerAdapter through the child
 * fragment manager, so they belong to this fragment, and the tab strip is then bound to that same
 * pager.
 */
package com.pelridex.duoplay.ui.search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.pelridex.duoplay.R
import search.SearchPagerAdapter

class SearchRootFragment : Fragment(R.layout.fragment_search) {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<ViewPager>(R.id.pager).adapter = SearchPagerAdapter(childFragmentManager)
        view.findViewById<TabLayout>(R.id.tabs).setupWithViewPager(view.findViewById(R.id.pager))
    }
}
