/*
 * Shows paged favorite items as image cards in a RecyclerView, using holders inflated from
 * item_list. Each bind first shows the spinner and blanks the image. A loaded item then starts a
 * Glide load whose finish hides the spinner through HideLoadingAction, and its card gets a
 * ClickAction built from the adapter, holder and item. A placeholder row that has no item yet
 * instead clears any pending load and makes the card unclickable.
 */
package app.listing

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.core.view.isVisible
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.catalog.FavoriteItem
import app.ui.applyReleaseOptions
import app.ui.onLoadFinished
import app.ui.withRandomUA
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.pelridex.duoplay.R
import ui.actions.ClickAction

/**
 * parentActivity is kept for click handlers built from this adapter, such as OpenDetailsAction.
 * FavoriteItem.DIFF_CALLBACK decides which rows change when a new page list is submitted.
 */
class ItemListAdapter(val parentActivity: Activity) : PagedListAdapter<FavoriteItem, ItemListAdapter.ItemViewHolder>(FavoriteItem.DIFF_CALLBACK) {

    class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val appContext: Context = itemView.context.applicationContext
        val card: MaterialCardView = itemView.findViewById(R.id.card)
        val imageView: ImageView = itemView.findViewById(R.id.image)
        val loadingView: View = itemView.findViewById<ProgressBar>(R.id.loading)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false))
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = getItem(position)

        // Reset before loading so a recycled holder never shows the previous image while the new
        // one arrives.
        holder.loadingView.isVisible = true
        holder.imageView.setImageDrawable(null)

        if (item != null) {
            Glide.with(holder.appContext)
                .load(item.image.withRandomUA())
                .applyReleaseOptions()
                .onLoadFinished(HideLoadingAction(holder))
                .error(R.drawable.ic_image_broken)
                .into(holder.imageView)

            holder.card.isClickable = true
            holder.card.setOnClickListener(ClickAction(this, holder, item))
        } else {
            // A recycled holder's earlier load must not finish on the placeholder.
            Glide.with(holder.appContext).clear(holder.imageView)
            // A placeholder card must not respond to taps while it has no item behind it.
            holder.card.isClickable = false
        }
    }
}
