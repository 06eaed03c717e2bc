/*
 * Tests LoginActivity in three cases: a correct password, a wrong password, and a token kept from
 * an earlier sign-in. Results are read from three places: the shared UserProfile object, the
 * "LOGIN_CREDENTIALS" preferences and Robolectric's record of the activities started by the
 * screen. The login request is asynchronous, so each test waits on StandInServer.waitUntil for a
 * visible outcome before it asserts.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.content.Context
import android.view.View
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.NavigationMenu.NavigationAcitivity
import com.zenrivio.app.R
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.util.UUID

@RunWith(StandInTestRunner::class)
class LoginActivityTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets a fresh random address
     * and registration does not hit an existing account.
     */
    private val email = "login-" + UUID.randomUUID().toString().take(8) + "@example.com"

    private fun signIn(password: String): LoginActivity {
        // The account is always registered with "right-pass", whatever signIn types, so
        // signIn("wrong-pass") reaches an existing user with a mismatched password; the
        // registration reply is ignored.
        StandInServer.http("POST", "/api/v3/users/register", JSONObject(mapOf("email" to email, "password" to "right-pass")))
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        activity.emailEditText.setText(email)
        activity.passwordEditText.setText(password)
        activity.loginButton.performClick()
        return activity
    }

    @Test
    fun goodPasswordKeepsTokenFillsProfileAndOpensMenu() {
        val activity = signIn("right-pass")
        // peekNextStartedActivity leaves the intent in place, so nextStartedActivity on the next
        // line can still take it.
        StandInServer.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(NavigationAcitivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The token is kept with a "JWT " prefix, and the same string is written to the
        // preferences under "token".
        assertTrue(UserProfile.getToken().startsWith("JWT "))
        assertEquals(UserProfile.getToken(), activity.getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE).getString("token", ""))
        assertEquals(email, UserProfile.email)
        assertTrue(UserProfile.userId.isNotEmpty())
        // A freshly registered account is expected to have an empty manager and origin "APP".
        assertEquals("", UserProfile.manager)
        assertEquals("APP", UserProfile.userOrigin)
    }

    @Test
    fun wrongPasswordStaysWithTheFailureShown() {
        val activity = signIn("wrong-pass")
        StandInServer.waitUntil { activity.errorTextView.visibility == View.VISIBLE }
        assertEquals(activity.getString(R.string.login_failed), activity.errorTextView.text.toString())
        assertFalse(activity.isFinishing)
        assertNull(shadowOf(activity).nextStartedActivity)
        // After a refused login no token is left in UserProfile.
        assertEquals("", UserProfile.getToken())
    }

    @Test
    fun keptTokenOpensMenuStraightAway() {
        // signInNewUser leaves a stored sign-in, and the test expects LoginActivity to pick it up
        // on start without any typing.
        val (keptEmail, _) = StandInServer.signInNewUser(org.robolectric.RuntimeEnvironment.getApplication())
        // Clearing the email shows that it is filled in again during startup, not kept over from
        // signInNewUser.
        UserProfile.email = ""
        val activity = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        StandInServer.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(keptEmail, UserProfile.email)
        assertEquals(NavigationAcitivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // The login screen finishes itself after opening the menu, so back does not return to it.
        assertTrue(activity.isFinishing)
    }
}
