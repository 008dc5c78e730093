package app.listing

import androidx.lifecycle.Observer
import com.pelridex.duoplay.R
import com.pelridex.duoplay.custom.GridAutoFitLayoutManager
import com.pelridex.duoplay.ui.favs.FavsFragment
import androidx.recyclerview.widget.RecyclerView
import app.core.CardSizePrefs
import androidx.paging.PagedList
import app.catalog.FavoriteItem

/**
 * kind picks the action. 0 rebuilds the grid, and any other value submits result as the new
 * page.
 */
class FavsObserver(private val fragment: FavsFragment, private val kind: Int) : Observer<Any?> {

    override fun onChanged(result: Any?) {
        when (kind) {
            // Rebuild the grid and reattach the adapter
            0 -> {
                val view = fragment.view
                val recyclerView: RecyclerView? = view?.findViewById(R.id.recycler)

                // The layout manager is recreated on each change so it picks up the current card
                // size preference.
                recyclerView!!.layoutManager =
                    GridAutoFitLayoutManager(fragment.requireContext(), CardSizePrefs.getCardSize(fragment.requireContext()))
                recyclerView.adapter = fragment.sharedModel.value
            }

            // Hand the new page of items to the adapter
            else -> {
                fragment.sharedModel.value.submitList(result as PagedList<FavoriteItem>?)
            }
        }
    }
}
