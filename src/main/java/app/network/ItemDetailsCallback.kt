package app.network

import androidx.lifecycle.t_2
import com.pelridex.duoplay.sources.ItemDetails
import fg.b_2
import fg.d_2
import fg.y_2

class ItemDetailsCallback(val liveData: t_2<ItemDetails?>): d_2<ItemDetails> {
    override fun a(call: b_2<ItemDetails>, response: y_2<ItemDetails>) {
        liveData.k(response.b)
    }

    override fun b(call: b_2<ItemDetails>, t: Throwable) {
        t.printStackTrace()
        // On failure liveData gets null, so observers must treat null as no details.
        liveData.k(null)
    }
}
