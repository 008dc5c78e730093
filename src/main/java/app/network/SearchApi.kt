/*
 * Retrofit endpoints for title search and detail pages; searchTitles fills in language, a fixed
 * preferences cookie and a random user agent by default, while fetchDetails needs every header
 * supplied by the caller.
 */
package app.network

import com.pelridex.duoplay.sources.ItemDetails
import com.pelridex.duoplay.sources.SearchList
import app.util2.CommonUtils
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query

interface SearchApi {

        /**
         * Kotlin defaults apply only at Kotlin call sites, and the randomUserAgent default is
         * evaluated again on each call.
         */
        @GET("search/{type}")
        fun searchTitles(
            @Path("type") type: String,
            @Query("query") query: String,
            @Query("page") page: Int,
            @Query("language") lang: String = "es",
            @Header("Cookie") cookies: String = "prefs=v%3D1%26language%3Den%26locale%3Dus%26i18n_language%3Des-ES%26i18n_fallback_language%3Den-US%26adult%3Dtrue%26timezone%3DAmerica%2FNew_York%26list_style%3D1",
            @Header("User-Agent") userAgent: String = CommonUtils.randomUserAgent()
        ): Call<SearchList?>

    @GET("{path}")
    fun fetchDetails(
        @Path("path") path: String,
        @Query("language") lang: String,
        @Header("Cookie") cookies: String,
        @Header("User-Agent") userAgent: String
    ): Call<ItemDetails?>
}
