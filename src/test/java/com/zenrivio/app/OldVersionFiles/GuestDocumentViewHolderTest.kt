/*
 * Binds a GuestDocumentViewHolder to a guest seeded on the local server and taps its PDF button.
 * It expects a chooser wrapping a PDF intent for the guest's police-part permalink. The activity
 * hosts the inflated row and receives the started intents.
 */
package com.zenrivio.app.OldVersionFiles

import android.content.Intent
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.R
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

@RunWith(StandInTestRunner::class)
class GuestDocumentViewHolderTest {

    @Test
    fun pdfButtonOffersTheGuestsPolicePart() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        StandInServer.signInNewUser(activity)
        val token = UserProfile.getToken()
        // Sends direct requests as the signed-in user to seed the housing, the booking and the
        // guest.
        fun post(path: String, body: JSONObject) = JSONObject(StandInServer.http("POST", path, body, token).second)
        val housing = post("/api/v3/housings/", JSONObject().put("name", "Casa Lago"))
        val booking = post("/api/v3/reservations/", JSONObject().put("housing", housing.getString("id")).put("check_in_date", "2030-06-01"))
        val guest = post("/api/v3/guests/", JSONObject().put("reservation", booking.getString("id")).put("name", "Luca"))

        // The FrameLayout parent only supplies layout parameters; attachToRoot is false, so the
        // row stays detached.
        val row = LayoutInflater.from(activity).inflate(R.layout.item_guest_document, FrameLayout(activity), false)
        val holder = GuestDocumentViewHolder(row)
        holder.bind(GuestDocument("Luca", guest.getString("id"), activity))
        row.findViewById<Button>(R.id.buttonPDFCellGuestDocument).performClick()
        // The peek does not consume the queued intent, so the nextStartedActivity call below can
        // still take it.
        StandInServer.waitUntil { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real view intent in EXTRA_INTENT; its data must equal the
        // permalink that the server returns for the same guest.
        val pdf = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        val part = JSONObject(StandInServer.http("GET", "/api/v3/guests/${guest.getString("id")}/police-part/", token = token).second)
        assertEquals(part.getString("part_file_permalink"), pdf.data.toString())
        assertEquals("application/pdf", pdf.type)
    }
}
