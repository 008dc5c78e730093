/*
 * Retrofit endpoint that fetches one page of the list with the given id, sending page, language
 * and API key as query parameters.
 */
package app.network

import com.pelridex.duoplay.sources.GenreSourceApi
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query

interface GenreApi {
    @GET("list/{id}")
    fun fetchGenre(
        @Path("id") id: String,
        @Query("page") page: Int,
        @Query("language") lang: String,
        @Query("api_key") key: String
    ): Call<GenreSourceApi>
}
