package search

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.LiveData
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R
import com.pelridex.duoplay.custom.GridAutoFitLayoutManager
import com.pelridex.duoplay.sources.SearchItem
import app.core.CardSizePrefs

/**
 * Fragmento de búsqueda que muestra en una cuadrícula los resultados del tipo
 * indicado en sus argumentos.
 */
class SearchFragment : Fragment(R.layout.fragment_list) {

    /**
     * This view model is scoped to the activity, so both pager pages share one search query.
     */
    val viewModel: MainActivity.SearchViewModel by activityViewModels()

    /** Adaptador creado de forma diferida con la actividad y el tipo. */
    val adapter by lazy { SearchResultsAdapter(requireActivity(), requireArguments().getInt("type")) }

    /** Los resultados de la consulta actual; [SearchObserver] deja de observar los anteriores. */
    var results: LiveData<PagedList<SearchItem>>? = null

    /**
     * Configura la vista de resultados con un LayoutManager adaptable y observa los cambios
     * de búsqueda.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler)
        // The card size stored in preferences decides how many columns fit the width.
        recyclerView.layoutManager =
            GridAutoFitLayoutManager(requireContext(), CardSizePrefs.getCardSize(requireContext()))
        recyclerView.adapter = adapter

        // The observer is tied to the view lifecycle. A recreated view gets the current query
        // again and repeats the search.
        viewModel.searchQuery.observe(viewLifecycleOwner, SearchObserver(this, 0))
    }
}
