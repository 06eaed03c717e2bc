/*
 * Exercises EditChekin from loading to saving. The test creates a user, a housing and a
 * reservation through StandInServer, then opens the screen with the reservation JSON as
 * "bookingInfo". It picks a new check-in date in the date dialog and saves. It then checks the
 * shared UserProfile.needBookingReload flag and reads the reservation back from the server to
 * confirm the stored date.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(StandInTestRunner::class)
class EditChekinTest {

    @Test
    fun changedCheckInDateIsOnTheReservationAndBookingsReload() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.signInNewUser(app)
        val token = UserProfile.getToken()
        val housing = JSONObject(StandInServer.http("POST", "/api/v3/housings/", JSONObject().put("name", "Casa Mar"), token).second)
        val booking = StandInServer.http("POST", "/api/v3/reservations/",
            JSONObject().put("housing", housing.getString("id")).put("check_in_date", "2030-03-10"), token).second
        // The flag is cleared first, so the later assertTrue passes only if saving sets it again.
        UserProfile.needBookingReload = false

        val activity = Robolectric.buildActivity(EditChekin::class.java,
            Intent(app, EditChekin::class.java).putExtra("bookingInfo", booking)).setup().get()
        // The server's ISO date 2030-03-10 is expected to show as day/month/year, 10/03/2030.
        assertEquals("10/03/2030", activity.dateEditChekinEditText.text.toString())

        activity.dateEditChekinEditText.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePickerDialog months are zero-based, so (2030, 3, 2) is 2 April: shown as 02/04/2030
        // and stored as 2030-04-02.
        picker.updateDate(2030, 3, 2)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // Runs the queued main-thread work so the date-set callback has written the field before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("02/04/2030", activity.dateEditChekinEditText.text.toString())

        activity.buttonSaveEditChekin.performClick()
        // Saving completes asynchronously; finishing the activity is the signal that the request
        // came back.
        StandInServer.waitUntil { activity.isFinishing }
        assertTrue(UserProfile.needBookingReload)
        val id = JSONObject(booking).getString("id")
        val stored = JSONObject(StandInServer.http("GET", "/api/v3/reservations/$id/", token = token).second)
        assertEquals("2030-04-02", stored.getString("check_in_date"))
    }
}
