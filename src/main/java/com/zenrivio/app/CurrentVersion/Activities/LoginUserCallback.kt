/*
 * After a successful sign-in, stores the token in memory and in the "LOGIN_CREDENTIALS"
 * preferences, then reads the profile with it; a failure shows the login error.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.content.Context
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import org.json.JSONObject
import java.util.Date

/**
 * Keeps the token as refreshToken stores it ("JWT " prefix, with the refresh time), then fetches
 * the profile.
 */
class LoginUserCallback(private val loginActivity: LoginActivity) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, success: Boolean) {
        if (success && response != null) {
            // The "JWT " prefix is stored as part of the token, in the same form ChekinApplication
            // reads back at start.
            val token = "JWT " + response.getString("token")
            UserProfile.setToken(token)
            loginActivity.getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE).edit()
                .putString("token", token).putLong("lastrefresh", Date().time).commit()
            // The profile request runs with the token just set.
            ChekinNewAPI.getUserProfile(loginActivity, LoginProfileCallback(loginActivity))
        } else {
            loginActivity.showLoginError()
        }
    }
}
