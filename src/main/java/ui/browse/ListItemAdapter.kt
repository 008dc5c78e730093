/*
 * Binds paged ListItemApi entries to grid cards. Each bind shows the spinner and clears the image.
 * A loaded item then starts its image request, hides the spinner when the load finishes, and
 * becomes clickable with a ClickAction. A null item, which paging placeholders produce, stays a
 * non-clickable card with a spinner. ListItemApi.DIFF decides which entries changed between
 * submitted pages.
 */
package ui.browse

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.pelridex.duoplay.R
import com.pelridex.duoplay.sources.ListItemApi
import ui.actions.ClickAction
import app.ui.onLoadFinished

class ListItemAdapter(val activity: Activity, val type: Int, val genre: String) :
    PagingDataAdapter<ListItemApi, RecyclerView.ViewHolder>(ListItemApi.DIFF) {
    class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val appContext: Context = view.context.applicationContext
        val card: MaterialCardView = view.findViewById(R.id.card)
        val image: ImageView = view.findViewById(R.id.image)
        val loading: View = view.findViewById<ProgressBar>(R.id.loading)
    }


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only creates ItemViewHolder.
        val movieHolder = holder as ItemViewHolder
        //Show loading
        val movie = getItem(position)
        // Holders are recycled, so the spinner and image are reset each time; otherwise a card
        // could show an earlier item's picture.
        movieHolder.loading.setVisibility(View.VISIBLE)
        movieHolder.image.setImageDrawable(null)
        // A null item is a placeholder whose page has not loaded yet.
        if (movie == null)
            movieHolder.card.isClickable = false
        else {
            // If starting the image request throws, the error is printed and the card still
            // becomes clickable.
            try {
                movie.getImageRequest()
                    .onLoadFinished { movieHolder.loading.setVisibility(View.GONE) }
                    .into(movieHolder.image)
            } catch (ex: Exception) {
                ex.printStackTrace()
            }
            movieHolder.card.isClickable = true

            movieHolder.card.setOnClickListener(ClickAction(
                this,
                movieHolder,
                movie
            ))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        return ItemViewHolder(view)
    }

    /**
     * Returns the layout id as the view type, so items never share a type with the footer's
     * item_loading in the shared ConcatAdapter pool.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.item_list
    }
}
