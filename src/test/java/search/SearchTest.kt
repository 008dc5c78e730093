/*
 * Robolectric tests of search. The first test opens search from MainActivity's toolbar and types
 * queries into the MaterialSearchView. It polls until the movie and series tabs hold the expected
 * links, then taps a series card and reads the DetailsActivity intent. It ends by checking an
 * empty result, and that Back restores the movies screen and clears the shared query. The second
 * test calls SearchDataSource.loadInitial directly against a server that cannot be reached.
 */
package search

import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import androidx.paging.PageKeyedDataSource
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.network.SearchApi
import com.miguelcatalan.materialsearchview.MaterialSearchView
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R
import com.pelridex.duoplay.sources.SearchItem
import com.pelridex.duoplay.ui.details.DetailsActivity
import com.pelridex.duoplay.ui.search.SearchRootFragment
import datasource.SearchDataSource
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import pl.droidsonroids.retrofit2.JspoonConverterFactory
import retrofit2.Retrofit
import testenv.TestEnv

/** The toolbar search, its Peliculas / Series result grids and their taps. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    @Test
    fun queriesFillBothTabsAndATapOpensDetails() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        val searchView = main.findViewById<MaterialSearchView>(R.id.searchView)
        // Firing the toolbar's search item must lead to SearchRootFragment, and the idle lets the
        // navigation finish before shown() reads the current screen.
        main.findViewById<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.search, 0)
        TestEnv.idle()
        val root = TestEnv.shown(main) as SearchRootFragment
        val pager = root.requireView().findViewById<ViewPager>(R.id.pager)
        assertEquals(listOf("peliculas", "series"), (0..1).map { pager.adapter!!.getPageTitle(it) })
        // Sorting by the "type" argument puts the tabs in the same order as the expected lists
        // passed to search().
        val tabs = root.childFragmentManager.fragments.filterIsInstance<SearchFragment>()
            .sortedBy { it.requireArguments().getInt("type") }
        // The polling is needed because results load off the main thread; a tab whose list is
        // still null keeps the wait going, and both tabs must match in order at once.
        fun search(query: String, movies: List<String>, series: List<String>) {
            searchView.editText.setText(query)
            searchView.editText.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
            TestEnv.waitFor {
                tabs.map { tab -> tab.adapter.currentList?.snapshot()?.map { it.link } } == listOf(movies, series)
            }
        }
        search("guard", listOf("/movie/550-el-ultimo-guardian"), listOf("/tv/1001-los-guardianes-del-valle"))
        // The next query replaces the results; its matches run over two pages of the site.
        search("e", listOf("/movie/550-el-ultimo-guardian", "/movie/551-persecucion-en-el-puerto",
            "/movie/552-la-ultima-frontera", "/movie/554-verano-en-la-costa"),
            listOf("/tv/1001-los-guardianes-del-valle", "/tv/1002-distrito-central", "/tv/1003-corazon-de-hacienda"))
        val seriesGrid = tabs[1].requireView().findViewById<RecyclerView>(R.id.recycler)
        // Position 1 has to be bound before it can be tapped; it holds the second series link,
        // "/tv/1002-distrito-central".
        TestEnv.waitFor { seriesGrid.findViewHolderForAdapterPosition(1) != null }
        (seriesGrid.findViewHolderForAdapterPosition(1) as SearchResultsAdapter.ResultViewHolder).card.performClick()
        // The Robolectric shadow records the started intent without launching DetailsActivity.
        val details = shadowOf(main).nextStartedActivity
        assertEquals(DetailsActivity::class.java.name, details.component?.className)
        assertEquals("/tv/1002-distrito-central", details.getStringExtra("link"))
        assertEquals("https://www.themoviedb.org/t/p/w94_and_h141_bestv2/distrito1002.jpg", details.getStringExtra("image"))
        assertEquals(1, details.getIntExtra("type", -1))
        // Brings MainActivity back to the foreground as if returning from the details screen, so
        // the next search runs on a resumed activity.
        controller.pause().stop().restart().resume()
        // Nothing found leaves both grids empty.
        search("zzz", emptyList(), emptyList())
        // The extra idle gives the grid time to drop its old rows, since the waitFor in search()
        // only checks the adapters' lists.
        TestEnv.idle(100)
        assertEquals(0, seriesGrid.childCount)
        // Back closes the search box, clears the query and returns to the screen it came from.
        main.onBackPressed()
        TestEnv.idle()
        assertEquals(R.id.nav_movies, main.findNavController(R.id.nav_host_fragment).currentDestination?.id)
        assertEquals(null, ViewModelProvider(main)[MainActivity.SearchViewModel::class.java].searchQuery.value)
    }

    @Test
    fun failedSearchEndsWithAnEmptyPage() {
        // Port 1 on localhost has no server listening, so every request made through this API
        // fails.
        val api = Retrofit.Builder().baseUrl("http://127.0.0.1:1/").addConverterFactory(JspoonConverterFactory.create())
            .build().create(SearchApi::class.java)
        var result: Pair<List<SearchItem>, Int?>? = null
        SearchDataSource.Factory(api, "movie", "guard").create().let { it as SearchDataSource }.loadInitial(
            PageKeyedDataSource.LoadInitialParams(20, false),
            object : PageKeyedDataSource.LoadInitialCallback<Int, SearchItem>() {
                override fun onResult(data: List<SearchItem>, position: Int, totalCount: Int, previousPageKey: Int?, nextPageKey: Int?) {}
                // The result is read right after loadInitial returns, so this check needs the
                // callback to be called synchronously; if only the counted overload were called,
                // result would stay null and the assertion would fail.
                override fun onResult(data: List<SearchItem>, previousPageKey: Int?, nextPageKey: Int?) {
                    result = data to nextPageKey
                }
            })
        // An empty list with a null next key means the failure ends paging instead of asking for
        // more pages.
        assertEquals(emptyList<SearchItem>() to null, result)
    }
}
