/*
 * Reduces id, season and chapter, joined by dots, to one Long key.
 */
package app.catalog

class ChapterId(id: String, season: String, chapter: Int) {
    val hash: Long

    init {
        hash = "$id.$season.$chapter".hashCode().toLong()
    }
}
