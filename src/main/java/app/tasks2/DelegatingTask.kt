/*
 * One listener object serves four screens: it watches details for DetailsActivity or
 * SinopsisFragment, handles card-size preference changes in settings, and forwards popup menu
 * clicks to a lambda. Each constructor stores its target and a kind number. Each callback casts
 * target to the type it expects, so an instance must be registered only for the callback that
 * matches its constructor.
 */
package app.tasks2

import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.lifecycle.Observer
import androidx.preference.Preference
import app.core.CardSizePrefs
import app.details.SinopsisFragment
import app.ui.toUrlModel
import com.bumptech.glide.Glide
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.pelridex.duoplay.R
import com.pelridex.duoplay.SettingsActivity
import com.pelridex.duoplay.sources.ItemDetails
import com.pelridex.duoplay.ui.details.DetailsActivity

/**
 * kind is fixed by the constructor and selects which target type each callback casts to.
 */
class DelegatingTask : Observer<ItemDetails?>, Preference.OnPreferenceChangeListener, PopupMenu.OnMenuItemClickListener {
    private val target: Any
    private val kind: Int

    constructor(target: DetailsActivity) {
        this.target = target
        kind = 0
    }

    constructor(target: SinopsisFragment) {
        this.target = target
        kind = 1
    }

    constructor(target: SettingsActivity.SettingsFragment) {
        this.target = target
        kind = 2
    }

    constructor(target: (MenuItem) -> Unit) {
        this.target = target
        kind = 3
    }

    override fun onChanged(details: ItemDetails?) {
        // Null means no details yet, or a failed request: the screen stays as it is.
        if (details == null) return
        // The synopsis screen only sets its text; when the fragment has no view, the update is
        // skipped.
        if (kind == 1) {
            (target as SinopsisFragment).view?.findViewById<TextView>(R.id.sinopsis)?.text = details.sinopsis
            return
        }
        // From here on, the target is the details screen (kind 0).
        val activity = target as DetailsActivity
        activity.subject = details.name
        activity.supportActionBar?.title = details.name
        activity.viewModel.isLoaded = true
        // Called after isLoaded is set, so the rebuilt menu is made with the loaded state.
        activity.invalidateOptionsMenu()
        // A title opened from a share link has no image extra: the page's cover is shown instead.
        if (activity.intent.getStringExtra("image").isNullOrBlank() && details.imageSrc.isNotBlank()) {
            Glide.with(activity).load(details.imageSrc.toUrlModel()).into(activity.findViewById<ImageView>(R.id.image))
        }
        // The play button gets its handler and appears only once details have arrived.
        activity.findViewById<FloatingActionButton>(R.id.fab).apply {
            setOnClickListener(ClickHandler(activity))
            show()
        }
        // Source loading starts after the name and flags above are set.
        activity.loadSources(activity.type)
    }

    override fun onPreferenceChange(preference: Preference, newValue: Any?): Boolean {
        // The new value is parsed from its string form, so "3" gives a card size of 3; a
        // non-numeric value throws NumberFormatException.
        CardSizePrefs.setCardSize((target as SettingsActivity.SettingsFragment).requireContext(), newValue.toString().toInt())
        // Returning true lets the preference save the new value.
        return true
    }

    @Suppress("UNCHECKED_CAST")
    override fun onMenuItemClick(item: MenuItem): Boolean {
        (target as (MenuItem) -> Unit)(item)
        // The click counts as handled for every item.
        return true
    }
}
