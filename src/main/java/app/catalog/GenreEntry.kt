/*
 * Open holder pairing a genre label with its id and position.
 */
package app.catalog

open class GenreEntry(
    val genre: String,
    val id: String,
    val index: Int
)
