// Stand-in for firebase-ui-auth (not served here): a local e-mail sign-in screen, views built in
// code. "Entrar" signs the e-mail in and finishes with RESULT_OK; Back finishes with RESULT_CANCELED.
package com.firebase.ui.auth

import android.os.Bundle
import android.text.InputType
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import com.firebase.ui.auth.ui.idp.AuthMethodPickerActivity
import com.firebase.ui.auth.viewmodel.ProviderSignInBase

class KickoffActivity : AuthMethodPickerActivity() {

    lateinit var email: EditText
    lateinit var signIn: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        intent.getIntExtra(EXTRA_THEME, 0).let { if (it != 0) setTheme(it) }
        super.onCreate(savedInstanceState)
        val layout = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        intent.getIntExtra(EXTRA_LOGO, 0).let { if (it != 0) layout.addView(ImageView(this).apply { setImageResource(it) }) }
        email = EditText(this).apply {
            hint = "Correo electrónico"
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
        }
        signIn = Button(this).apply { text = "Entrar" }
        signIn.setOnClickListener { signInWithEmail() }
        layout.addView(email)
        layout.addView(signIn)
        setContentView(layout)
        setResult(RESULT_CANCELED)
    }

    private fun signInWithEmail() {
        val address = email.text.toString().trim()
        if (address.isEmpty()) {
            email.error = "Escribe tu correo"
            return
        }
        // EXTRA_PROVIDERS is never read: every sign-in is "password" with the e-mail alone,
        // whereas the library offers the given providers and asks for a password.
        ProviderSignInBase(address).startSignIn(getAuth(), this, "password")
    }

    companion object {
        const val EXTRA_THEME = "extra_theme"
        const val EXTRA_LOGO = "extra_logo"
        const val EXTRA_PROVIDERS = "extra_providers"
    }
}
