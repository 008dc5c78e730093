/*
 * Room access to FavoriteItem rows by their link: a membership test, insert, delete and a paged
 * list for the favourites grid.
 */
package dao

import androidx.paging.DataSource
import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.catalog.FavoriteItem

@Dao
interface FavoriteDao {
    @Query("SELECT EXISTS(SELECT 1 FROM FavoriteItem WHERE link = :link)")
    suspend fun isFavorite(link: String): Boolean

    /**
     * REPLACE makes adding an item whose key is already stored overwrite that row instead of
     * failing.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(item: FavoriteItem)

    @Delete
    suspend fun delete(item: FavoriteItem)

    /**
     * rowid DESC puts the most recently inserted rows first.
     */
    @Query("SELECT * FROM FavoriteItem ORDER BY rowid DESC")
    fun getList(): DataSource.Factory<Int, FavoriteItem>
}
