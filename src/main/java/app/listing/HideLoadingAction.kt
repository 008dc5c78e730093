/*
 * Callable that hides one row's progress indicator; ItemListAdapter passes it to onLoadFinished.
 */
package app.listing

import androidx.core.view.isGone

class HideLoadingAction(val holder: ItemListAdapter.ItemViewHolder) : () -> Unit {

    override fun invoke() {
        holder.loadingView.isGone = true
    }

}
