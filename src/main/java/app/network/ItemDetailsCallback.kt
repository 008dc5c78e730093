/*
 * Retrofit callback that feeds a LiveData: a response posts its body, which is null when
 * unsuccessful, and a failure prints the stack trace and posts null, so observers receive null on
 * any error.
 */
package app.network

import androidx.lifecycle.MutableLiveData
import com.pelridex.duoplay.sources.ItemDetails
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ItemDetailsCallback(val liveData: MutableLiveData<ItemDetails?>): Callback<ItemDetails?> {
    override fun onResponse(call: Call<ItemDetails?>, response: Response<ItemDetails?>) {
        liveData.postValue(response.body())
    }

    override fun onFailure(call: Call<ItemDetails?>, t: Throwable) {
        t.printStackTrace()
        liveData.postValue(null)
    }
}
