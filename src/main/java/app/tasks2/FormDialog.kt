package app.tasks2

import com.google.android.material.textfield.TextInputLayout

/**
 * A form whose input shows an error until the user taps to try again.
 */
class FormDialog(val inputLayout: TextInputLayout)
