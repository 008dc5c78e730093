package search

import ui.actions.ClickAction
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
import com.bumptech.glide.Glide
import com.google.android.material.card.MaterialCardView
import com.pelridex.duoplay.R
import com.pelridex.duoplay.sources.SearchItem
import app.ui.onLoadFinished
import app.ui.withRandomUA
import app.util.toTmdbUrl

/**
 * Adaptador de resultados de búsqueda que utiliza [PagedListAdapter] para consumir
 * directamente páginas provistas por el repositorio de fuentes.
 */
class SearchResultsAdapter(
    val activity: Activity,
    val type: Int
) : PagedListAdapter<SearchItem, SearchResultsAdapter.ResultViewHolder>(SearchItem.DIFF) {

    /** Enlaza los datos del resultado con la vista, mostrando la imagen y manejando clics. */
    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        // This is null for positions whose page has not loaded yet.
        val item = getItem(position)
        // Recycled holders keep the previous item's image and spinner state, so both are reset
        // before binding.
        holder.loadingBar.isVisible = true
        holder.image.setImageDrawable(null)

        if (item != null) {
            if (item.image.isNotBlank()) {
                // The small poster size in the URL is swapped for a larger one. The spinner hides
                // once loading finishes.
                Glide.with(holder.context)
                    .load(item.image.toTmdbUrl().replace("w94_and_h141_bestv2", "w185_and_h278_bestv2").withRandomUA())
                    .onLoadFinished { holder.loadingBar.isVisible = false }
                    .into(holder.image)
            } else {
                // A blank image path makes no request and shows the broken-image icon instead.
                holder.loadingBar.isVisible = false
                holder.image.setImageResource(R.drawable.ic_image_broken)
            }

            holder.card.apply {
                isClickable = true
                setOnClickListener(ClickAction(this@SearchResultsAdapter, holder, item))
            }
        } else {
            // A recycled holder may still carry an earlier listener. Making the card unclickable
            // keeps an unloaded slot from opening the previous item.
            holder.card.isClickable = false
        }
    }

    /** Infla el layout del ítem brindando el ViewHolder correspondiente. */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder =
        ResultViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_list, parent, false)
        )

    /** Representa la vista del resultado, conservando referencias a componentes gráficos. */
    class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        // Loads use the application context, so they are not bound to the activity's lifecycle.
        val context: Context = itemView.context.applicationContext
        val card: MaterialCardView = itemView.findViewById(R.id.card)
        val image: ImageView = itemView.findViewById(R.id.image)
        val loadingBar: View = itemView.findViewById<ProgressBar>(R.id.loading)
    }
}
