/*
 * Pages one genre's listing from GenreApi for Paging, starting at page 1 when no key is given.
 * Each load runs the blocking call on the IO dispatcher, and any failure calls onError and yields
 * an Error result.
 */
package app.catalog

import androidx.paging.PagingSource
import androidx.paging.PagingState
import app.network.GenreApi
import app.ui.loadWithFallback
import app.ui.toPortUrl
import app.ui.toUrlModel
import com.bumptech.glide.signature.ObjectKey
import com.pelridex.duoplay.CustomApplication
import com.pelridex.duoplay.sources.ListItemApi
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class GenrePagingSource(
    val sources: GenreApi,
    val id: String,
    val onError: () -> Unit
) : PagingSource<Int, ListItemApi>() {

    override fun getRefreshKey(state: PagingState<Int, ListItemApi>): Int? {
        // The anchor is an item position: refresh from the page that holds it.
        return state.anchorPosition?.let { state.closestPageToPosition(it) }?.let { it.prevKey?.plus(1) ?: it.nextKey?.minus(1) }
    }

    override suspend fun load(params: PagingSource.LoadParams<Int>): PagingSource.LoadResult<Int, ListItemApi> {
        val page = params.key ?: 1
        return try {
            val response = withContext(Dispatchers.IO) {
                sources.fetchGenre(id, page, "es", "YOUR_API_KEY").execute()
            }
            var result: PagingSource.LoadResult<Int, ListItemApi>? = null
            response.body()?.let { body ->
                val data = body.results
                data.forEach {
                    val context = CustomApplication.getAppContext()
                    val url = it.link
                    // Each item's image request is built here, signed with an ObjectKey of its
                    // link so Glide caches the image by link.
                    it.setImageRequest(loadWithFallback(context, ObjectKey(url), toUrlModel(it.imageSrc), toPortUrl(it.link)))
                }
                val totalPages = body.totalPages
                // There is no previous key, so paging only moves forward; on page 3 of 3 the next
                // key is null and appending stops.
                result = PagingSource.LoadResult.Page(data, null, if (page < totalPages) page + 1 else null)
            }
            // A missing body, for example on a non-2xx response, also counts as failure, carrying
            // the error body text.
            result ?: run { onError(); PagingSource.LoadResult.Error(IllegalStateException(response.errorBody()?.string().orEmpty())) }
        } catch (e: Exception) {
            e.printStackTrace()
            onError()
            PagingSource.LoadResult.Error(e)
        }
    }
}
