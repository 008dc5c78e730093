/*
 * Routes clicks from several screens through one View.OnClickListener: each constructor records a
 * kind code plus an owner and two values, and onClick() casts them back and calls the matching
 * top-level function. Kind 0 starts a sign-in flow after a network check, and kind 1 opens a
 * favorite through AdManager. Kinds 2 and 3 open DetailsActivity with a shared card transition,
 * and kind 2 first logs an analytics event. The clicked view itself is never read.
 */
package ui.actions

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import ui.browse.ListItemAdapter
import app.catalog.FavoriteItem
import androidx.core.app.ActivityOptionsCompat
import com.firebase.ui.auth.AuthUI
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.firebase.ui.auth.viewmodel.ProviderSignInBase
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.BuildConfig
import com.pelridex.duoplay.R
import com.pelridex.duoplay.sources.ListItemApi
import com.pelridex.duoplay.sources.SearchItem
import com.pelridex.duoplay.ui.details.DetailsActivity
import app.core.AdManager
import app.listing.ItemListAdapter
import app.listing.OpenDetailsAction
import search.SearchResultsAdapter
import app.util.toTmdbUrl

class ClickAction : View.OnClickListener {
    /**
     * The constructor picks this code, and the casts in onClick() hold only for the owner and
     * values that same constructor stored.
     */
    val kind: Int
    val owner: Any
    val first: Any
    val second: Any
    
    constructor(activity: AuthMethodPickerActivity, first: ProviderSignInBase, second: AuthUI.IdpConfig) {
        kind = 0;
        owner = activity;
        this.first = first;
        this.second = second;
    }
    
    constructor(adapter: ItemListAdapter, first: ItemListAdapter.ItemViewHolder, second: FavoriteItem) {
        kind = 1;
        owner = adapter;
        this.first = first;
        this.second = second;
    }
    
    constructor(adapter: ListItemAdapter, first: ListItemAdapter.ItemViewHolder, second: ListItemApi) {
        kind = 2;
        owner = adapter;
        this.first = first;
        this.second = second;
    }
    
    constructor(adapter: SearchResultsAdapter, first: SearchResultsAdapter.ResultViewHolder, second: SearchItem) {
        kind = 3;
        owner = adapter;
        this.first = first;
        this.second = second;
    }
    
    /**
     * Kind 0 has no branch of its own and reaches startProviderSignIn through else, as would any
     * other unmatched code.
     */
    override fun onClick(view: View?) {
        when (kind) {
            1 -> openFavorite(owner as ItemListAdapter, first as ItemListAdapter.ItemViewHolder,second as FavoriteItem)
            2 -> openListItem(owner as ListItemAdapter, first as ListItemAdapter.ItemViewHolder,second as ListItemApi)
            3 -> openSearchResult(owner as SearchResultsAdapter, first as SearchResultsAdapter.ResultViewHolder,second as SearchItem)
            else -> startProviderSignIn(owner as AuthMethodPickerActivity,first as ProviderSignInBase,second as AuthUI.IdpConfig)
        }
    }
}

 fun startProviderSignIn(activity: AuthMethodPickerActivity, flowParams: ProviderSignInBase, provider: AuthUI.IdpConfig) {
    // Fail immediately if no network
    val cm = activity.applicationContext
            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val activeNetwork = cm?.activeNetworkInfo
    // A null ConnectivityManager also leaves activeNetwork null, so it counts as no connection, as
    // does a network that is neither connected nor connecting.
    val noConnection = (activeNetwork == null
            || !activeNetwork.isConnectedOrConnecting)
    if (noConnection) {
        Snackbar.make(
                activity.findViewById(android.R.id.content),
                activity.getString(R.string.fui_no_internet),
                Snackbar.LENGTH_SHORT).show()
        return
    }
    // Only the provider's id reaches the sign-in flow, together with the activity's auth instance.
    flowParams.startSignIn(activity.getAuth(), activity, provider.providerId)
}


fun openFavorite(adapter: ItemListAdapter, holder: ItemListAdapter.ItemViewHolder, source: FavoriteItem) {
    // The second argument is true for every build type other than "playstore"; an
    // OpenDetailsAction built from the same adapter, holder and item is handed to AdManager with
    // it.
    AdManager.showAd(
        adapter.parentActivity,
        BuildConfig.BUILD_TYPE != "playstore",
        OpenDetailsAction(adapter, holder, source)
    )

}


fun openListItem(adapter: ListItemAdapter,holder:ListItemAdapter.ItemViewHolder, source: ListItemApi) {
        val analytics = FirebaseAnalytics.getInstance(holder.appContext)
        val params = Bundle()
        // Type 0 is logged as "Pelicula"; any other value, not only 1, is logged as "Serie".
        val type = if (adapter.type == 0) "Pelicula" else "Serie"
        params.putString("tipo", type)
        params.putString("genero", adapter.genre)
        params.putString("app",holder.appContext.packageName)
        analytics.logEvent("abrir_categoria", params)
        // The details screen gets link, image and the adapter's type as extras, and holder.card is
        // the shared element named "cardImg" for the transition.
        adapter.activity.startActivity(
            Intent(adapter.activity, DetailsActivity::class.java).apply {
                putExtra("link",source.link)
                putExtra("image", source.imageSrc)
                putExtra("type", adapter.type)
            }, ActivityOptionsCompat.makeSceneTransitionAnimation(
                adapter.activity,
                holder.card,
                "cardImg").toBundle())
}

inline fun openSearchResult(searchResultsAdapter: SearchResultsAdapter, holder: SearchResultsAdapter.ResultViewHolder, source: SearchItem) {
    searchResultsAdapter.activity.startActivity(
        Intent(searchResultsAdapter.activity, DetailsActivity::class.java).apply {
            putExtra("link",source.link)
            // Unlike openListItem, the image goes through toTmdbUrl() before it is put into the
            // extras.
            putExtra("image", source.image.toTmdbUrl())
            putExtra("type", searchResultsAdapter.type)
        }, ActivityOptionsCompat.makeSceneTransitionAnimation(
            searchResultsAdapter.activity,
            holder.card,
            "cardImg").toBundle())
}
