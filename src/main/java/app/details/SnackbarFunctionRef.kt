package app.details

import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import com.pelridex.duoplay.R
import com.pelridex.duoplay.ui.details.DetailsActivity

/**
 * Wraps showing a snackbar as a (message, duration) function. The snackbar is anchored to the fab,
 * and p2 is a Snackbar LENGTH_ constant.
 */
class SnackbarFunctionRef(private val receiver: DetailsActivity) : Function2<String, Int, Snackbar> {
	override fun invoke(p1: String, p2: Int): Snackbar =
		Snackbar.make(receiver.findViewById<FloatingActionButton>(R.id.fab), p1, p2).apply { show() }

}
