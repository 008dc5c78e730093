package app.catalog

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.network.GenreApi
import app.ui.loadWithFallback
import app.ui.toPortUrl
import app.ui.toUrlModel
import b4.b_2
import com.pelridex.duoplay.sources.ListItemApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GenrePagingSource(
    val sources: GenreApi,
    val id: String,
    val onError: () -> Unit
) : PagingSource<Int, ListItemApi>() {

    override fun getRefreshKey(state: PagingState<Int, ListItemApi>): Int? {
        return state.anchorPosition
    }

    override suspend fun load(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ListItemApi> {
        // Paging starts at page 1 when no key is given.
        val page = params.key ?: 1
        return try {
            val response = withContext(Dispatchers.IO) {
                sources.fetchGenre(id, page, "es", "YOUR_API_KEY").l()
            }
            var result: PagingSource.LoadResult<Int, ListItemApi>? = null
            response.b?.let { body ->
                val data = body.results
                data.forEach {
                    val context = com.google.common.collect.f_2.c()
                    val url = it.link
                    it.setImageRequest(loadWithFallback(context, b_2(url), toUrlModel(it.imageSrc), toPortUrl(it.link)))
                }
                val totalPages = body.totalPages
                // prevKey is always null, so paging only moves forward; on page 3 of 3 nextKey is
                // null and loading stops.
                result = PagingSource.LoadResult.Page(data, null, if (page < totalPages) page + 1 else null)
            }
            // A missing body becomes an error carrying the error body text, or an empty message.
            result ?: run { PagingSource.LoadResult.Error(IllegalStateException(response.c?.e().orEmpty())) }
        } catch (e: Exception) {
            e.printStackTrace()
            PagingSource.LoadResult.Error(e)
        }
    }
}
