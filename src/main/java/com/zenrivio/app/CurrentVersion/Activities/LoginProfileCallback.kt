/*
 * Copies the users/me/ profile into UserProfile, identifies the user to Refiner by id, and opens
 * the menu; a failure shows the login error.
 */
package com.zenrivio.app.CurrentVersion.Activities

import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import io.refiner.Refiner
import org.json.JSONObject

/**
 * Fills UserProfile from users/me/, identifies the user to the survey SDK and opens the menu.
 */
class LoginProfileCallback(private val loginActivity: LoginActivity) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(profile: JSONObject?, success: Boolean) {
        if (success && profile != null) {
            // getString throws when "id" is missing; the other keys fall back to "".
            UserProfile.userId = profile.getString("id")
            UserProfile.email = profile.optString("email")
            // isNull is checked first because optString would turn a JSON null into the text
            // "null".
            UserProfile.manager = if (profile.isNull("manager")) "" else profile.getString("manager")
            UserProfile.userOrigin = profile.optString("origin")
            Refiner.identifyUser(UserProfile.userId)
            // Runs only after the profile fields are set, so the next screens read a filled
            // UserProfile.
            loginActivity.openNavigation()
        } else {
            loginActivity.showLoginError()
        }
    }
}
