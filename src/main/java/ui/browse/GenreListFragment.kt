/*
 * Shows one genre's items as a paged grid, with a one-row loading footer after them. The lazily
 * built ListItemAdapter and a LoadingFooterAdapter are joined in a ConcatAdapter. A Pager keyed by
 * the "id" argument feeds that adapter. observeItems clears the list, cancels the previous
 * collector and starts a new one; it runs when the view is created and each time cardSizeChanged
 * emits. Load errors come back through onError, which retries after a short delay.
 */
package ui.browse

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.paging.LoadState
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.preference.PreferenceManager
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.core.CardSizePrefs
import app.network.SourceFactoryLambda
import app.ui.FunctionSpanSizeLookup
import app.ui.setGridSpan
import com.pelridex.duoplay.R
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GenreListFragment : Fragment(R.layout.fragment_list) {
    /**
     * Lazy, so it is only built once the fragment has an activity and arguments, since
     * requireActivity and requireArguments throw before that; a missing "genre" becomes "N/A".
     */
    val adapter by lazy {
        val activity = requireActivity()
        val type = requireArguments().getInt("type")
        val genre = requireArguments().getString("genre") ?: "N/A"
        ListItemAdapter(activity, type, genre)
    }

    // The collector of the current Pager; a new one replaces it.
    private var itemsJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        CardSizePrefs.cardSizeChanged.observe(
            viewLifecycleOwner,
            Observer {
                observeItems()
            })
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        val footer = LoadingFooterAdapter()
        // With view-type isolation off, ConcatAdapter reports each child's own view type, so the
        // footer keeps R.layout.item_loading as its type; the span lookup below depends on that.
        val config = ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build()
        val concatAdapter = ConcatAdapter(config, adapter, footer)
        // Keep the loading footer until the end of the list has been reached
        adapter.addLoadStateListener {
            val append = it.append
            if (append is LoadState.NotLoading && append.endOfPaginationReached) {
                concatAdapter.removeAdapter(footer)
            } else if (concatAdapter.adapters.size == 1) {
                concatAdapter.addAdapter(footer)
            }
        }
        // Falls back to 92 when no card size has been saved.
        recyclerView.setGridSpan(
            PreferenceManager.getDefaultSharedPreferences(requireContext()).getInt("card_size", 92)
        )
        // The loading footer takes up a whole row
        val manager = recyclerView.layoutManager as? GridLayoutManager
        if (manager != null) {
            // With spanCount 3, the footer position gets size 3 and fills its row, while every
            // item gets size 1.
            manager.spanSizeLookup = FunctionSpanSizeLookup({ gridManager: GridLayoutManager, position: Int ->
                if (concatAdapter.getItemViewType(position) == R.layout.item_loading) gridManager.spanCount else 1
            }, manager)
        }
        recyclerView.adapter = concatAdapter
        observeItems()
    }

    fun observeItems() {
        // Empties the list first, so pages from the old Pager are not shown while the new one
        // loads.
        lifecycleScope.launch {
            adapter.submitData(PagingData.empty())
        }
        // Only one collector may submit to the adapter at a time.
        itemsJob?.cancel()
        itemsJob = lifecycleScope.launch {
            val id = requireArguments().getString("id")!!
            // Loads 40 items first and then 20 per page; with placeholders on, unloaded positions
            // come through as null items.
            Pager(
                PagingConfig(pageSize = 20, enablePlaceholders = true, initialLoadSize = 40),
                null,
                SourceFactoryLambda(id, ::onError)
            ).flow
                .collectLatest {
                    adapter.submitData(it)
                }
        }
    }

    private fun onError() {
        try {
            lifecycleScope.launch {
                // Waits 500 ms, then has the adapter rerun the failed load.
                delay(500L)
                adapter.retry()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
            // The list is only rebuilt while the fragment still has a view.
            if (view != null)
                observeItems()
        }
    }

}
