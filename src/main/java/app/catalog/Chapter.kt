/*
 * Models one chapter with its sources; by default each construction asks the item DAO whether its
 * entry hash was seen.
 */
package app.catalog

import com.pelridex.duoplay.database.DB

data class Chapter(
    val id: String,
    val title: String,
    val image: String?,
    val season: String,
    var chapter: Int,
    val sources: List<ChapterSource>,
    val entry: ChapterId = ChapterId(id, season, chapter),
    var wasSeen: Boolean = DB.INSTANCE.itemDao().isSeen(entry.hash)
) {
    fun describe(): String = "$title T$season C$chapter"
}
