/*
 * Builds the genre tab lists for the movie, series and novel screens from name-to-key pairs,
 * resolving each key to a list id through RemoteConfigHolder.categoryIds.
 */
package catalog

import app.catalog.GenreEntry
import app.core.RemoteConfigHolder

/**
 * The tabs of each list screen: genre name, list id and the type index that details use
 * (0 movies, 1 series, 2 novels).
 */
object Genres {
    /**
     * getValue throws NoSuchElementException for a key missing from categoryIds; these vals are
     * set when the object initialises, so that failure surfaces on first use of Genres.
     */
    private fun entries(index: Int, vararg genres: Pair<String, String>) =
        genres.map { (name, key) -> GenreEntry(name, RemoteConfigHolder.categoryIds.getValue(key), index) }

    val movies: List<GenreEntry> = entries(
        0,
        "Acción" to "peliculas_accion",
        "Infantiles" to "peliculas_infantiles",
        "Anime" to "peliculas_anime",
        "Terror" to "peliculas_terror",
        "Comedia" to "peliculas_comedia",
        "Drama" to "peliculas_drama",
        "Doramas" to "peliculas_doramas",
        "Documentales" to "peliculas_documentales",
        "Cristianas" to "peliculas_cristianas"
    )

    val series: List<GenreEntry> = entries(
        1,
        "Series" to "series_series",
        "Anime" to "series_anime",
        "Animadas" to "series_animadas",
        "Clásicas" to "series_clasicas",
        "Doramas" to "series_doramas",
        "Documentales" to "series_documentales"
    )

    /**
     * Novels reuse a "series_" key but carry type index 2.
     */
    val novels: List<GenreEntry> = entries(2, "Novelas" to "series_novelas")
}
