package app.network

import com.pelridex.duoplay.sources.GenreSourceApi
import fg.b_2
import hg.f_2
import hg.s_2
import hg.t_2

interface GenreApi {
    /**
     * Every call must pass api_key; nothing here supplies a default.
     */
    @f_2("list/{id}")
    fun fetchGenre(
        @s_2("id") id: String,
        @t_2("page") page: Int,
        @t_2("language") lang: String,
        @t_2("api_key") key: String
    ): b_2<GenreSourceApi>
}
