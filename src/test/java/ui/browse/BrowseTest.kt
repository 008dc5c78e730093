package ui.browse

import android.view.View
import androidx.fragment.app.Fragment
import androidx.paging.LoadState
import androidx.paging.PagingConfig
import androidx.paging.PagingSource
import androidx.paging.PagingState
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.catalog.GenrePagingSource
import app.network.GenreApi
import com.google.gson.GsonBuilder
import com.google.android.material.navigation.NavigationView
import com.google.android.material.tabs.TabLayout
import com.pelridex.duoplay.MainActivity
import com.pelridex.duoplay.R
import com.pelridex.duoplay.sources.ListItemApi
import com.pelridex.duoplay.ui.details.DetailsActivity
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import site.SiteServer
import testenv.TestEnv

/** The Movies / Series / Novels screens of the drawer, their genre tabs and paged poster grids. */
@RunWith(RobolectricTestRunner::class)
class BrowseTest {
    /** The genre grid of the screen [tabs] for list [id]. */
    private fun genre(tabs: Fragment, id: String) = tabs.childFragmentManager.fragments
        .filterIsInstance<GenreListFragment>().single { it.requireArguments().getString("id") == id }

    private fun recycler(list: GenreListFragment) = list.requireView().findViewById<RecyclerView>(R.id.recycler)

    /** A drawer entry, its tab count, the list of its first tab with its title count, first link and poster, and the details type. */
    private data class Screen(val nav: Int, val tabs: Int, val id: String, val count: Int, val link: String, val poster: String, val type: Int)

    @Test
    fun drawerScreensPageThroughGenresAndOpenDetails() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        for (s in listOf(
            Screen(R.id.nav_movies, 9, "142602", 4, "/movie/550?language=es", "/guardian550.jpg", 0),
            Screen(R.id.nav_series, 6, "143028", 2, "/tv/1001?language=es", "/valle1001.jpg", 1),
            Screen(R.id.nav_novels, 1, "142698", 1, "/tv/1003?language=es", "/hacienda1003.jpg", 2)
        )) {
            val (nav, tabCount, id, count, link, poster, type) = s
            main.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(nav, 0)
            TestEnv.idle()
            val screen = TestEnv.shown(main)
            val tabs = screen.requireView().findViewById<TabLayout>(R.id.tabs)
            assertEquals(tabCount, screen.requireView().findViewById<ViewPager>(R.id.pager).adapter!!.count)
            // A single genre hides the tab strip; otherwise the first tab is the shown one.
            if (tabCount == 1) assertEquals(View.GONE, tabs.visibility)
            else assertEquals(0, tabs.selectedTabPosition)
            val list = genre(screen, id)
            // The grid asks for the next page while its last items are shown, until the last page;
            // then the loading footer goes away.
            val grid = recycler(list)
            TestEnv.waitFor { list.adapter.itemCount == count && (grid.adapter as ConcatAdapter).adapters.size == 1 && grid.childCount == count }
            assertEquals("https://www.themoviedb.org/t/p/w600_and_h900_bestv2$poster", list.adapter.snapshot()[0]!!.imageSrc)
            val holder = grid.findViewHolderForAdapterPosition(0) as ListItemAdapter.ItemViewHolder
            // The spinner goes when the first link fails; the fallback links load after that.
            TestEnv.waitFor { holder.loading.visibility == View.GONE && holder.image.drawable != null }
            // The posters' hosts are out of reach here, so each card ends on the broken-image icon.
            assertEquals(R.drawable.ic_image_broken, shadowOf(holder.image.drawable).createdFromResId)
            holder.card.performClick()
            val details = shadowOf(main).nextStartedActivity
            assertEquals(DetailsActivity::class.java.name, details.component?.className)
            assertEquals(link, details.getStringExtra("link"))
            assertEquals(list.adapter.snapshot()[0]!!.imageSrc, details.getStringExtra("image"))
            assertEquals(type, details.getIntExtra("type", -1))
            // Back from the details (this also ends the exit transition that holds the layout).
            controller.pause().stop().restart().resume()
        }
    }

    @Test
    fun failedFirstPageIsRetriedUntilTheSiteAnswers() {
        // The site is down while the movies screen opens, and comes back later on the same port.
        val port = TestEnv.site.url.substringAfterLast(':').trimEnd('/').toInt()
        TestEnv.site.stop()
        val list: GenreListFragment
        try {
            val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            list = genre(TestEnv.shown(main), "142602")
            var failures = 0
            var last: LoadState? = null
            list.adapter.addLoadStateListener {
                if (it.refresh is LoadState.Error && last !is LoadState.Error) failures++
                last = it.refresh
            }
            // Each failure is retried half a second later (the screen's two first loads count too).
            TestEnv.waitFor { failures >= 3 }
            assertEquals(0, list.adapter.itemCount)
        } finally {
            SiteServer.start(port)
        }
        TestEnv.waitFor { list.adapter.itemCount == 4 }
    }

    private fun api(path: String) = Retrofit.Builder().baseUrl(TestEnv.site.url + path)
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
        .build().create(GenreApi::class.java)

    @Test
    fun answerWithoutBodyIsAnErrorThatAsksForARetry() = runBlocking {
        // A 404 page instead of the list: the error carries the page's text and a retry is asked for.
        var errors = 0
        val result = GenrePagingSource(api("none/"), "142602") { errors++ }.load(PagingSource.LoadParams.Refresh(null, 40, true))
        assertEquals("Not found", (result as PagingSource.LoadResult.Error).throwable.message)
        assertEquals(1, errors)
    }

    @Test
    fun refreshAfterScrollingLoadsThePageOfTheAnchor() {
        // Pages 1 to 3 of 20 titles; item 45 is on page 3.
        val pages = (1..3).map { n -> PagingSource.LoadResult.Page(List(20) { ListItemApi(n * 100 + it, "movie", "/p.jpg") }, null, n + 1) }
        assertEquals(3, GenrePagingSource(api(""), "142602") {}.getRefreshKey(PagingState(pages, 45, PagingConfig(20), 0)))
    }
}
