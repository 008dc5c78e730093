/*
 * Opens DetailsActivity for one favorite, passing its link, image and type as extras under those
 * key names. The tapped card is the shared element of the transition, under the name "cardImg", so
 * the receiving view needs that name for the card to animate.
 */
package app.listing

import android.content.Intent
import app.catalog.FavoriteItem
import androidx.core.app.ActivityOptionsCompat
import com.pelridex.duoplay.ui.details.DetailsActivity

class OpenDetailsAction(val adapter: ItemListAdapter, val holder: ItemListAdapter.ItemViewHolder, val item: FavoriteItem) : () -> Unit {

    override fun invoke() = adapter.parentActivity.startActivity(
        Intent(adapter.parentActivity, DetailsActivity::class.java).apply {
            putExtra("link", item.link)
            putExtra("image", item.image)
            putExtra("type", item.type)
        },
        ActivityOptionsCompat.makeSceneTransitionAnimation(
            adapter.parentActivity, holder.card, "cardImg"
        ).toBundle()
    )
}
