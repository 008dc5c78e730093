/*
 * Shows the favorites list: two FavsObserver instances, told apart by 0 and 1, react to card-size
 * changes and to each new paged list, both bound to the view lifecycle.
 */
package com.pelridex.duoplay.ui.favs

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.pelridex.duoplay.R
import com.pelridex.duoplay.database.DB
import app.core.CardSizePrefs
import app.listing.FavsObserver
import app.listing.ItemListAdapter
import androidx.paging.toLiveData

class FavsFragment : Fragment(R.layout.fragment_list) {

    /**
     * Holds a Lazy, not the adapter, so requireActivity runs only on first access, after
     * attachment.
     */
    val sharedModel = lazy { ItemListAdapter(requireActivity()) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CardSizePrefs.cardSizeChanged.observe(viewLifecycleOwner, FavsObserver(this, 0))
        // Favorites are paged 20 at a time
        DB.INSTANCE.favoriteDao().getList().toLiveData(20).observe(viewLifecycleOwner, FavsObserver(this, 1))
    }

    companion object {
        const val DEFAULT_POSITION : Int = 0
    }

}
