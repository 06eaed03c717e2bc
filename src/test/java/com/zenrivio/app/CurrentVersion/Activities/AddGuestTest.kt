/*
 * Runs the AddGuest screen under Robolectric against StandInServer. Each test signs in a fresh
 * user and creates a housing and a reservation over the API. It then opens the screen with the
 * booking JSON, and sometimes a guest JSON, as intent extras and works its views. Results are
 * checked both in the dialog the screen shows and in what the API returns afterwards. Since the
 * screen's requests finish asynchronously, each check that depends on them polls with
 * StandInServer.waitUntil. Two tests call the base64 Decoder and GuestDataField directly, without
 * the screen.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.prinonix.base64image.Decoder
import com.prinonix.base64image.Encoder
import com.prinonix.base64image.Listener
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.Models.ChekinMandatory
import com.zenrivio.app.CurrentVersion.Models.GuestDataField
import com.zenrivio.app.R
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Native graphics mode gives real bitmap pixels, which the red-pixel check on the decoded
 * signature relies on.
 */
@RunWith(StandInTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AddGuestTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /**
     * Runs before every test, so each starts as a new user; userId is read back from users/me.
     */
    @Before
    fun signIn() {
        StandInServer.signInNewUser(app)
        UserProfile.userId = api("GET", "users/me/").getString("id")
    }

    /**
     * Every path is prefixed with /api/v3/, and the reply body (second of the pair) is parsed as a
     * JSON object, so a non-object reply throws JSONException.
     */
    private fun api(method: String, path: String, body: JSONObject? = null) =
        JSONObject(StandInServer.http(method, "/api/v3/$path", body, UserProfile.getToken()).second)

    /**
     * Housing defaults are name and country ES; extra pairs are spread after them, so a pair with
     * the same key replaces a default. The reservation always holds two guests.
     */
    private fun booking(vararg housing: Pair<String, Any>): JSONObject {
        val h = api("POST", "housings/", JSONObject(mapOf("name" to "Sea View", "location" to mapOf("country" to "ES"), *housing)))
        return api("POST", "reservations/", JSONObject(mapOf("housing" to h.getString("id"), "check_in_date" to "2026-07-01", "guests_count" to 2)))
    }

    /**
     * setup() takes the activity through create and resume, so the returned screen has already
     * read both extras.
     */
    private fun open(booking: JSONObject, guest: JSONObject? = null): AddGuest {
        val intent = Intent(app, AddGuest::class.java).putExtra("bookingInfo", booking.toString())
        guest?.let { intent.putExtra("guestInfo", it.toString()) }
        return Robolectric.buildActivity(AddGuest::class.java, intent).setup().get()
    }

    /**
     * Gives empty text instead of throwing when the latest dialog is not an AlertDialog or has no
     * message, so a wait on it keeps polling.
     */
    private fun dialogText(): String = (ShadowDialog.getLatestDialog() as? AlertDialog)
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    /**
     * The option list may still be loading. Each attempt opens the dialog and, if it has no row at
     * index yet, dismisses it and tries again. Once the row exists, it is clicked; for example,
     * index 1 picks the second entry.
     */
    private fun choose(button: Button, index: Int) {
        lateinit var dialog: AlertDialog
        StandInServer.waitUntil {
            button.performClick()
            dialog = ShadowDialog.getLatestDialog() as AlertDialog
            (dialog.listView.count > index).also { if (!it) dialog.dismiss() }
        }
        dialog.listView.performItemClick(null, index, 0)
    }

    /**
     * Answers the activity the button started for a result with a temp file whose text is content
     * repeated four times.
     */
    private fun pick(screen: AddGuest, button: Int, content: String) {
        screen.findViewById<Button>(button).performClick()
        val file = File.createTempFile("photo", ".jpg").apply { writeText(content.repeat(4)) }
        shadowOf(screen).receiveResult(shadowOf(screen).nextStartedActivityForResult.intent,
            Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /**
     * The two identity-check tests differ only by this marker ("ok" or "never_complete") in the
     * document photo's text. The housing demands both document and selfie, and only the name is
     * filled in.
     */
    private fun submitChecked(marker: String): AddGuest {
        val screen = open(booking("verification_type" to "MANDATORY_DOCUMENT_AND_SELFIE"))
        screen.nameEditText.setText("Ana")
        pick(screen, R.id.docPhotoButton, "document photo $marker ")
        pick(screen, R.id.selfieButton, "selfie photo of the guest ")
        screen.submitButton.performClick()
        return screen
    }

    @Test
    fun addsLeaderWithFormValuesAndSignature() {
        val booking = booking()
        val screen = open(booking)
        // The form is ready once purpose-of-stay entries have loaded and four custom fields exist.
        // The fourth, index 3, is the one the server stores as car_plate.
        StandInServer.waitUntil { (screen.purposeOfStayList.adapter?.count ?: 0) > 0 && screen.customFieldsLayout.childCount == 4 }
        screen.nameEditText.setText("Ana")
        screen.surnameEditText.setText("Ruiz")
        choose(screen.nationalityButton, 0)
        choose(screen.docTypeButton, 1)
        screen.docNumberEditText.setText("12345678Z")
        screen.purposeOfStayList.setItemChecked(0, true)
        (screen.customFieldsLayout.getChildAt(3) as EditText).setText("1234 ABC")
        // A press at x 10, a move to x 90 and a release, all at y 30, draw one stroke. The test
        // then waits for newSignatureAdded before submitting.
        listOf(MotionEvent.ACTION_DOWN to 10f, MotionEvent.ACTION_MOVE to 90f, MotionEvent.ACTION_UP to 90f).forEach {
            screen.signatureImageView.dispatchTouchEvent(MotionEvent.obtain(0, 0, it.first, it.second, 30f, 0))
        }
        StandInServer.waitUntil { screen.newSignatureAdded }
        screen.submitButton.performClick()

        StandInServer.waitUntil { dialogText() == screen.getString(R.string.guest_added) }
        val stored = api("GET", "reservations/${booking.getString("id")}/")
        val guest = stored.getJSONArray("guests").getJSONObject(0)
        // Nationality and document type are the values of the first and second options chosen
        // above. The signature must equal what the screen itself holds.
        assertEquals(listOf("Ana", "Ruiz", "724", "D", "12345678Z", "TOURISM", screen.signature),
            listOf("name", "surname", "nationality", "document_type", "document_number", "purpose_of_stay", "signature").map { guest.getString(it) })
        // The leader name and custom values are polled, not read once, as they can be stored after
        // the success dialog appears.
        StandInServer.waitUntil { api("GET", "reservations/${booking.getString("id")}/").getString("default_leader_full_name") == "Ana Ruiz" }
        StandInServer.waitUntil { api("GET", "guest-custom-form/custom-values/${guest.getString("id")}/").optJSONObject("custom_data")?.optString("car_plate") == "1234 ABC" }
    }

    @Test
    fun editsGuestShowingItsStoredSignature() {
        // One red pixel at (5,5) on a 40x20 bitmap is encoded on a worker thread and stored as
        // both signature and selfie. The screen must decode it back so that the pixel reads red.
        val drawn = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).apply { setPixel(5, 5, Color.RED) }
        var encoded: String? = null
        Thread(Encoder(drawn, object : Listener<String?> {
            override fun onStart() {}
            override fun onRetry(tryNum: Int) {}
            override fun onCompleted(result: String?) { encoded = result }
        })).start()
        StandInServer.waitUntil { encoded != null }
        val booking = booking("verification_type" to "MANDATORY_DOCUMENT_ONLY")
        val guest = api("POST", "guests/", JSONObject(mapOf("reservation" to booking.getString("id"), "name" to "Ana",
            "signature" to encoded, "biomatch_selfie" to encoded)))
        val screen = open(api("GET", "reservations/${booking.getString("id")}/"), guest)

        StandInServer.waitUntil { screen.signatureImageView.drawable is BitmapDrawable }
        assertEquals(Color.RED, (screen.signatureImageView.drawable as BitmapDrawable).bitmap.getPixel(5, 5))
        // The biometric screen must receive the stored guest, including biomatch_selfie, plus the
        // housing's verification_type.
        screen.btnBiometric.performClick()
        val biometric = shadowOf(screen).nextStartedActivity
        assertEquals(guest.getString("biomatch_selfie"), JSONObject(biometric.getStringExtra("guestInfo")).getString("biomatch_selfie"))
        assertEquals("MANDATORY_DOCUMENT_ONLY", biometric.getStringExtra("verification_type"))

        screen.nameEditText.setText("Anna")
        screen.submitButton.performClick()
        // Editing an existing guest finishes the screen rather than waiting on a dialog, and the
        // stored name is then read back through idBooking.
        StandInServer.waitUntil { screen.isFinishing }
        assertEquals("Anna", api("GET", "reservations/${screen.idBooking}/").getJSONArray("guests").getJSONObject(0).getString("name"))
    }

    @Test
    fun decoderGivenTextThatIsNotBase64CompletesWithNull() {
        val events = CopyOnWriteArrayList<String>()
        Thread(Decoder("not base64!", object : Listener<Bitmap?> {
            override fun onStart() { events += "start" }
            override fun onRetry(tryNum: Int) { events += "retry" }
            override fun onCompleted(result: Bitmap?) { events += "completed $result" }
        })).start()
        StandInServer.waitUntil { events.lastOrNull()?.startsWith("completed") == true }
        assertEquals(listOf("start", "completed null"), events)
    }

    @Test
    fun rejectedGuestShowsServerMessage() {
        // Submitting an empty form shows the server's rejection in the form "field: message".
        val screen = open(booking())
        screen.submitButton.performClick()
        StandInServer.waitUntil { dialogText() == "name: This field is required." }
    }

    @Test
    fun identityCheckThatCompletesAddsGuest() {
        val screen = submitChecked("ok")
        // A larger wait limit is passed, since the identity check completes only after several
        // polls.
        StandInServer.waitUntil(30000) { dialogText() == screen.getString(R.string.guest_added_identity_checked) }
        val guest = api("GET", "reservations/${screen.idBooking}/").getJSONArray("guests").getJSONObject(0)
        // The document photo ends up stored as a file URL under StandInServer.base.
        assertTrue(guest.getString("biomatch_doc").startsWith(StandInServer.base + "/files/"))
    }

    @Test
    fun identityCheckThatNeverCompletesStopsAfterAttempt11() {
        val screen = submitChecked("never_complete")
        StandInServer.waitUntil(30000) { dialogText() == screen.getString(R.string.identity_check_unfinished) }
        // Advances the main looper's clock ten seconds, so any poll still scheduled would run
        // before the count below is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The app polled 11 times; this GET is the 12th
        assertEquals(12, api("GET", "biomatch/person/${screen.personId}/").getInt("polls"))
        // An identity check that never finishes leaves the booking with no guest.
        assertEquals(0, api("GET", "reservations/${screen.idBooking}/").getJSONArray("guests").length())
    }

    @Test
    fun optionalFieldShowsSuffixOnceUntilShownMandatory() {
        // The label is the field layout's only child, and FR is marked optional. Showing twice
        // must add the suffix only once, and showMandatory must make mainField visible and swap
        // the suffix for a trailing space.
        val label = TextView(app).apply { text = "Birth date" }
        val field = GuestDataField(LinearLayout(app).apply { addView(label) }, mapOf("FR" to ChekinMandatory.optional))
        field.show("FR")
        field.show("FR")
        assertEquals("Birth date (optional)", label.text.toString())
        field.showMandatory("FR")
        assertEquals(View.VISIBLE, field.mainField.visibility)
        assertEquals("Birth date ", label.text.toString())
    }

    @Test
    fun contractPreviewDownloadsTheNamedFile() {
        // With contracts enabled, the preview downloads a file into filesDir and starts an intent
        // that wraps a PDF viewer in EXTRA_INTENT. The file name is the last segment of the
        // viewer's URI, and its text must start with %PDF.
        val screen = open(booking("is_contract_enabled" to true))
        screen.btnContractPreview.performClick()
        StandInServer.waitUntil { shadowOf(screen).peekNextStartedActivity() != null }
        val viewer = shadowOf(screen).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("application/pdf", viewer.type)
        val file = File(screen.filesDir, viewer.data!!.lastPathSegment!!)
        assertTrue(file.name.startsWith("contract-") && file.readText().startsWith("%PDF"))
    }
}
