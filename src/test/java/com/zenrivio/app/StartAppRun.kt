package com.zenrivio.app

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.zenrivio.app.CurrentVersion.Activities.LoginActivity
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.NavigationMenu.NavigationAcitivity
import com.zenrivio.app.CurrentVersion.NavigationMenu.fragment_Booking
import com.zenrivio.app.StandInServer.http
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.util.UUID

/**
 * The start command, not a test (surefire picks up only *Test): starts the stand-in server, the app
 * through its Application and sign-in screen, signs in with -Dstart.email/-Dstart.password (or a new
 * account), registering the account with a booking and a guest when the server does not know it, and
 * writes a PNG of each screen to target/screens/.
 */
@RunWith(StandInTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartAppRun {

    @Test
    fun start() {
        val email = System.getProperty("start.email").takeUnless { it.isNullOrEmpty() }
            ?: ("host-" + UUID.randomUUID().toString().take(8) + "@example.com")
        val password = System.getProperty("start.password").takeUnless { it.isNullOrEmpty() } ?: "start-pass"
        // The server the runner starts is new: an account it does not know yet is registered and seeded.
        if (http("POST", "/api/v3/token/", JSONObject(mapOf("email" to email, "password" to password))).first != 200) {
            seedAccount(email, password)
        }
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        login.emailEditText.setText(email)
        login.passwordEditText.setText(password)
        screenshot(login, "1-sign-in")
        login.loginButton.performClick()
        StandInServer.waitUntil { shadowOf(login).peekNextStartedActivity() != null || login.errorTextView.text.isNotEmpty() }
        val next = shadowOf(login).nextStartedActivity ?: throw AssertionError("sign-in failed: " + login.errorTextView.text)
        val menu = Robolectric.buildActivity(NavigationAcitivity::class.java, next).setup().get()
        StandInServer.waitUntil {
            (menu.supportFragmentManager.findFragmentById(R.id.fragmentNavigation) as fragment_Booking).recyclerView.childCount > 0
        }
        screenshot(menu, "2-bookings")
    }

    /** Registers the account and gives it a housing, a booking for two and one guest. */
    private fun seedAccount(email: String, password: String) {
        http("POST", "/api/v3/users/register", JSONObject(mapOf("email" to email, "password" to password, "name" to "Start Host")))
        val token = "JWT " + JSONObject(http("POST", "/api/v3/token/",
            JSONObject(mapOf("email" to email, "password" to password))).second).getString("token")
        val housing = JSONObject(http("POST", "/api/v3/housings/", JSONObject(mapOf("name" to "Casa Sol")), token).second)
        val booking = JSONObject(http("POST", "/api/v3/reservations/", JSONObject(mapOf("housing" to housing.getString("id"),
            "check_in_date" to UserProfile.sdfAmerican.format(java.util.Date()), "guests_count" to 2,
            "default_leader_full_name" to "Ana Ruiz")), token).second)
        http("POST", "/api/v3/guests/", JSONObject(mapOf("reservation" to booking.getString("id"), "name" to "Ana", "surname" to "Ruiz")), token)
    }

    private fun screenshot(activity: Activity, name: String) {
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screens/$name.png")
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen written: " + file.absolutePath)
    }
}
