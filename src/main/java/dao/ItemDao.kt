/*
 * Blocking Room queries that test and record SeenChapter hashes.
 */
package dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface ItemDao {
    @Query("SELECT EXISTS(SELECT 1 FROM SeenChapter WHERE hash = :hash)")
    fun isSeen(hash: Long): Boolean

    /**
     * REPLACE turns marking an already seen hash into an overwrite, not a constraint error.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun markSeen(chapter: SeenChapter)
}
