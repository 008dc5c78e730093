package app.details

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.R
import com.pelridex.duoplay.ui.details.DetailsActivity

/**
 * Wraps showing a snackbar as a (message, duration) function. The snackbar is anchored to the fab,
 * and duration is a Snackbar LENGTH_ constant.
 */
class SnackbarFunctionRef(private val activity: DetailsActivity) : Function2<String, Int, Snackbar> {
	override fun invoke(message: String, duration: Int): Snackbar =
		Snackbar.make(activity.findViewById<FloatingActionButton>(R.id.fab), message, duration).apply { show() }

}
