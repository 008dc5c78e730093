package dao

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A chapter that was started, by its ChapterId hash.
 */
@Entity
data class SeenChapter(@PrimaryKey val hash: Long)
