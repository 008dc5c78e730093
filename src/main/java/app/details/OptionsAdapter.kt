/*
 * Binds a fixed list of bottom-sheet options to RecyclerView rows inflated from item_bottom_sheet.
 * Each row shows the option's icon resource and text. Clicks on a row are delegated to a
 * ClickHandler that is given the adapter and the option bound to that row.
 */
package app.details

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.pelridex.duoplay.R

/**
 * Shows one row per BottomItem. A tap reports the item's text, not its position, so callers
 * match on the key.
 */
internal class OptionsAdapter(
    private val options: List<BottomItem>,
    val onSelect: (String) -> Unit
) : RecyclerView.Adapter<OptionsAdapter.OptionHolder>() {
    /**
     * Looks the row's views up once when the holder is created, so binding does not search the
     * view tree each time.
     */
    internal class OptionHolder(view: View) : RecyclerView.ViewHolder(view) {
        val root: View = itemView.findViewById<LinearLayout>(R.id.root)
        val icon: ImageView = itemView.findViewById(R.id.img)
        val text: TextView = itemView.findViewById(R.id.text)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): OptionHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_bottom_sheet, parent, false)
        return OptionHolder(view)
    }

    override fun onBindViewHolder(holder: OptionHolder, position: Int) {
        val option = options[position]
        holder.icon.setImageResource(option.icon)
        holder.text.text = option.text
        // A new listener is set on every bind, so a recycled row reports the option now at its
        // position rather than the one it showed before.
        holder.root.setOnClickListener(ClickHandler(this, option))
    }

    override fun getItemCount(): Int = options.size
}
