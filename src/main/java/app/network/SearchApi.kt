package app.network

import com.pelridex.duoplay.sources.ItemDetails
import com.pelridex.duoplay.sources.SearchList
import app.util2.CommonUtils
import fg.b_2
import hg.f_2
import hg.i_2
import hg.s_2
import hg.t_2

interface SearchApi {

        /**
         * The Cookie default is already URL-encoded; keep it encoded when editing. A new random
         * User-Agent is chosen per call.
         */
        @f_2("search/{type}")
        fun searchTitles(
            @s_2("type") type: String,
            @t_2("query") query: String,
            @t_2("page") page: Int,
            @t_2("language") lang: String = "es",
            @i_2("Cookie") cookies: String = "prefs=v%3D1%26language%3Den%26locale%3Dus%26i18n_language%3Des-ES%26i18n_fallback_language%3Den-US%26adult%3Dtrue%26timezone%3DAmerica%2FNew_York%26list_style%3D1",
            @i_2("User-Agent") userAgent: String = CommonUtils.randomUserAgent()
        ): b_2<SearchList?>

    /**
     * No defaults here: callers must supply language, cookies and user agent.
     */
    @f_2("{path}")
    fun fetchDetails(
        @s_2("path") path: String,
        @t_2("language") lang: String,
        @i_2("Cookie") cookies: String,
        @i_2("User-Agent") userAgent: String
    ): b_2<ItemDetails?>
}
