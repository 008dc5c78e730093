package app.network

import com.google.gson.GsonBuilder
import pl.droidsonroids.retrofit2.JspoonConverterFactory
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * The list API (JSON, only the @Expose fields) and the scraped site pages (jspoon). The base URLs
 * can be pointed elsewhere with the system properties site.api and site.url.
 */
object SourcesRepository {
    val sourcesApi: GenreApi = Retrofit.Builder()
        .baseUrl(System.getProperty("site.api") ?: "https://api.themoviedb.org/4/")
        .addConverterFactory(GsonConverterFactory.create(GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()))
        .build()
        .create(GenreApi::class.java)

    val sources: SearchApi = Retrofit.Builder()
        .baseUrl(System.getProperty("site.url") ?: "https://www.themoviedb.org/")
        .addConverterFactory(JspoonConverterFactory.create())
        .callbackExecutor(MainThreadExecutor)
        .build()
        .create(SearchApi::class.java)
}
