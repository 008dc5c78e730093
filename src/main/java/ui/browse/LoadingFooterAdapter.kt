/*
 * Supplies a single full-row loading spinner after the item list. GenreListFragment adds and
 * removes this whole adapter rather than changing its count. Its view type is the item_loading
 * layout id, which the grid's span lookup matches.
 */
package ui.browse

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.pelridex.duoplay.R

class LoadingFooterAdapter : RecyclerView.Adapter<LoadingFooterAdapter.LoadingViewHolder>() {

    class LoadingViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(
        LayoutInflater.from(parent.context).inflate(
            R.layout.item_loading, parent, false
        )
    )

    override fun onBindViewHolder(holder: LoadingViewHolder, position: Int) {
        // Nothing to bind
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        LoadingViewHolder(parent)

    override fun getItemCount(): Int = 1 // always 1: the loading footer

    override fun getItemViewType(position: Int): Int = R.layout.item_loading
}
