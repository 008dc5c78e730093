/*
 * When invoked, shows the message as a short toast; despite being suspend, it never suspends.
 */
package app.details

import android.content.Context
import android.widget.Toast

class ShowToastTask(private val context: Context, private val message: String) {

    suspend operator fun invoke() {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

}
