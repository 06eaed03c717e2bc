/*
 * Start screen: signs in with email and password through LoginUserCallback, or, when UserProfile
 * already holds a token, reads the profile through LoginProfileCallback. Both paths end in
 * openNavigation on success or showLoginError on failure.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.NavigationMenu.NavigationAcitivity
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.R

/**
 * The start screen: signs in with email and password, or goes straight on with a kept token.
 */
class LoginActivity : AppCompatActivity() {

    lateinit var emailEditText: EditText
    lateinit var passwordEditText: EditText
    lateinit var loginButton: Button
    lateinit var errorTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        emailEditText = findViewById(R.id.emailEditTextLogin)
        passwordEditText = findViewById(R.id.passwordEditTextLogin)
        loginButton = findViewById(R.id.buttonLogin)
        errorTextView = findViewById(R.id.errorTextViewLogin)

        // Hides the previous error before each attempt; the email is trimmed but the password is
        // sent as typed.
        loginButton.setOnClickListener {
            errorTextView.visibility = View.GONE
            ChekinNewAPI.loginUser(this, emailEditText.text.toString().trim(),
                passwordEditText.text.toString(), LoginUserCallback(this))
        }
        // A kept token goes on without signing in, once the profile is read back with it
        if (UserProfile.getToken().isNotEmpty()) {
            ChekinNewAPI.getUserProfile(this, LoginProfileCallback(this))
        }
    }

    /**
     * Called by both callbacks on failure, including when a kept token no longer reads the
     * profile.
     */
    fun showLoginError() {
        errorTextView.setText(R.string.login_failed)
        errorTextView.visibility = View.VISIBLE
    }

    /**
     * finish removes the login screen, so back does not return to it.
     */
    fun openNavigation() {
        startActivity(Intent(this, NavigationAcitivity::class.java))
        finish()
    }
}
