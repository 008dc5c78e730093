/*
 * Adapts the blocking search API to a page-keyed paging source. Each load makes one synchronous
 * call and reports the items together with the key of the next page. Factory creates a fresh
 * source with the same type and query whenever paging asks for one.
 */
package datasource

import androidx.paging.DataSource
import androidx.paging.PageKeyedDataSource
import app.network.SearchApi
import com.pelridex.duoplay.sources.SearchItem

/**
 * Pages through the site's search results from page 1; an empty page ends the list.
 */
class SearchDataSource(
    private val api: SearchApi,
    private val type: String,
    private val query: String
) : PageKeyedDataSource<Int, SearchItem>() {

    class Factory(val api: SearchApi, val type: String, val query: String) : DataSource.Factory<Int, SearchItem>() {
        override fun create(): DataSource<Int, SearchItem> = SearchDataSource(api, type, query)
    }

    /**
     * Any failure, such as a network error, an exception or a missing body, becomes an empty page,
     * and the loaders treat that as the end of the results.
     */
    private fun page(page: Int): List<SearchItem> = try {
        api.searchTitles(type, query, page).execute().body()?.results.orEmpty()
    } catch (e: Exception) {
        e.printStackTrace()
        emptyList()
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, SearchItem>) {
        val items = page(1)
        // Page 1 with items gives next key 2. There is never a previous key, because the list only
        // grows forward.
        callback.onResult(items, null, if (items.isEmpty()) null else 2)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, SearchItem>) {
        val items = page(params.key)
        // For example, key 3 with results gives next key 4, while an empty page gives null and no
        // further page is loaded.
        callback.onResult(items, if (items.isEmpty()) null else params.key + 1)
    }

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, SearchItem>) {
        // Backward loads always return nothing.
        callback.onResult(emptyList(), null)
    }
}
