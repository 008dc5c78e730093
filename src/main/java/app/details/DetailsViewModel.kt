/*
 * Holds one item's details in a LiveData that survives configuration changes, along with the
 * sources and link state tied to that item; a fetch through SourcesRepository fills it
 * asynchronously.
 */
package app.details

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.catalog.SourceResult
import app.network.ItemDetailsCallback
import app.network.SourcesRepository
import app.util2.CommonUtils
import com.pelridex.duoplay.sources.ItemDetails

class DetailsViewModel : ViewModel() {

    val liveData = MutableLiveData<ItemDetails?>()
    var sources: SourceResult? = null
    var isLoaded = false
    var link = ""

    /**
     * A null link starts no fetch and just returns the existing LiveData, so observers can attach
     * without reloading.
     */
    fun loadDetails(link: String?): LiveData<ItemDetails?> {
        if (link != null) {
            // Everything is cleared first so observers get null and no stale sources or loaded
            // flag carries over from a previous item.
            this.link = ""
            this.isLoaded = false
            this.sources = null
            this.liveData.value = null
            this.link = link
            // ItemDetailsCallback receives the LiveData and is what writes the fetched details
            // into it.
            SourcesRepository.sources.fetchDetails(link, "es", "prefs=v%3D1%26language%3Den%26locale%3Dus%26i18n_language%3Des-ES%26i18n_fallback_language%3Den-US%26adult%3Dtrue%26timezone%3DAmerica%2FNew_York%26list_style%3D1", CommonUtils.randomUserAgent()).enqueue(ItemDetailsCallback(liveData))
        }
        return liveData
    }

}
