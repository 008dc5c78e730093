package search

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import androidx.paging.toLiveData
import com.pelridex.duoplay.sources.SearchItem
import datasource.SearchDataSource
import app.network.SourcesRepository

/**
 * Observador compartido por [SearchFragment]: con [kind] 0 recibe la consulta de búsqueda
 * y con cualquier otro valor recibe la lista paginada de resultados.
 */
class SearchObserver(
    private val owner: SearchFragment,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        when (kind) {

            // Kind 0 clears the adapter first, so the previous query's results never show while
            // the new ones load. A null query leaves the list empty.
            0 -> {
                val s = value as String?
                owner.adapter.submitList(null)
                // The previous query's results must not reach the adapter once they load.
                owner.results?.removeObservers(owner.viewLifecycleOwner)

                if (s != null) {
                    // Each query starts a new paged source, 20 items per page. Type argument 0
                    // searches "movie" and any other value searches "tv".
                    SearchDataSource.Factory(
                        SourcesRepository.sources,
                        if (owner.requireArguments().getInt("type") == 0) "movie" else "tv",
                        s
                    )
                        .toLiveData(pageSize = 20)
                        .also { owner.results = it }
                        .observe(owner.viewLifecycleOwner, SearchObserver(owner, 1))
                }
            }

            else -> {
                val pagedList = value as PagedList<SearchItem>?
                owner.adapter.submitList(pagedList)
            }
        }
    }
}
