/*
 * Room entity for a favorite, keyed by link, with a DiffUtil callback for list adapters.
 */
package app.catalog

import androidx.room.Entity
import androidx.recyclerview.widget.DiffUtil

@Entity(primaryKeys = ["link"])
data class FavoriteItem(
    val link: String,
    val image: String,
    val type: Int,
    val name: String
) {
    companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<FavoriteItem>() {
            // Both checks use full equality, so an edited name under the same link counts as a
            // different item.
            override fun areItemsTheSame(oldItem: FavoriteItem, newItem: FavoriteItem): Boolean = oldItem == newItem
            override fun areContentsTheSame(oldItem: FavoriteItem, newItem: FavoriteItem): Boolean = oldItem == newItem
        }
    }

    override fun toString(): String {
        return "FavItem(link=$link, image=$image, type=$type, name=$name)"
    }
}
