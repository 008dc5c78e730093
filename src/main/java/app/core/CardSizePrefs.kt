/*
 * Keeps the card size in default shared preferences and announces each change through
 * cardSizeChanged for observers.
 */
package app.core

import android.content.Context
import android.content.res.Resources
import androidx.lifecycle.MutableLiveData
import androidx.preference.PreferenceManager
import kotlin.random.Random

object CardSizePrefs {


    fun getCardSize(context: Context): Int {
        val defaultSize = 92
        val displayDensity = Resources.getSystem().displayMetrics.density

        // The stored value is scaled by system density and truncated; the default 92 at density
        // 2.75 gives 253.
        return (PreferenceManager.getDefaultSharedPreferences(context)
            .getInt("card_size", defaultSize) * displayDensity).toInt()
    }


    fun setCardSize(context: Context, value: Int) {
        PreferenceManager.getDefaultSharedPreferences(context)
            .edit()
            .putInt("card_size", value)
            .apply()

        // The random value carries no meaning, only the notification does; setValue requires the
        // main thread.
        cardSizeChanged.value = Random.nextInt()
    }

    val cardSizeChanged = MutableLiveData<Int>(0)
}
