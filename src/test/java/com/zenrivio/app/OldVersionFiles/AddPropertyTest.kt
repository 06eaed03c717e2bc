/*
 * Drives the AddProperty screen through Robolectric against the local server that
 * StandInTestRunner starts, then reads the saved housings back with direct HTTP calls. Before each
 * test, signIn registers a new account and keeps its token, so each test begins with a new
 * account. The tests rely on that when they read index 0 or expect a count of one. open builds the
 * activity with optional edit and guest extras. save clicks save and waits for the activity to
 * finish. The test whose save fails waits on the loading dialog instead, because a failed save
 * does not finish the activity.
 */
package com.zenrivio.app.OldVersionFiles

import android.content.Intent
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.NavigationMenu.NavigationAcitivity
import com.zenrivio.app.R
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(StandInTestRunner::class)
class AddPropertyTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Set in signIn before every test; the direct housing and post calls send it as the
     * Authorization header.
     */
    private lateinit var token: String

    @Before
    fun signIn() {
        // Signs in through the app's own session storage (UserProfile and LOGIN_CREDENTIALS), so
        // the activity and the direct calls act as the same user.
        StandInServer.signInNewUser(app)
        token = UserProfile.getToken()
    }

    /**
     * The housing is handed over as a JSON string under EDIT_PROPERTY; with neither argument the
     * screen opens empty for a new housing; setup() creates, starts and resumes it.
     */
    private fun open(housing: JSONObject? = null, guestID: String? = null): AddProperty {
        val intent = Intent(app, AddProperty::class.java)
        housing?.let { intent.putExtra("EDIT_PROPERTY", it.toString()) }
        guestID?.let { intent.putExtra("guestID", it) }
        return Robolectric.buildActivity(AddProperty::class.java, intent).setup().get()
    }

    /**
     * waitUntil keeps idling the main looper until the activity finishes and throws AssertionError
     * after 15 seconds, so a save that never finishes the activity fails here.
     */
    private fun save(activity: AddProperty) {
        activity.buttonSaveAdPro.performClick()
        StandInServer.waitUntil { activity.isFinishing }
    }

    /**
     * Asks for the full housing records, unlike the field_set query in the edit test, so
     * police_user and subhouse_code are present.
     */
    private fun housings() = JSONArray(StandInServer.http("GET", "/api/v3/housings/", token = token).second)

    private fun post(path: String, body: JSONObject) = JSONObject(StandInServer.http("POST", path, body, token).second)

    @Test
    fun addedAndEditedHousingAreOnTheServer() {
        val add = open()
        add.nameAdProEditText.setText("Casa Sol")
        add.countryAdProEditText.setText("ES")
        add.policeUserAdProEditText.setText("H12345678")
        save(add)
        assertEquals("Casa Sol", housings().getJSONObject(0).getString("name"))

        // As the properties list hands it over: without the police data.
        val listed = JSONArray(StandInServer.http("GET", "/api/v3/housings/?field_set=id,name,location", token = token).second)
        val edit = open(listed.getJSONObject(0))
        edit.nameAdProEditText.setText("Casa Luna")
        save(edit)
        val stored = housings()
        // Still one record, so the edit updated the listed housing instead of adding a second one;
        // the police_user and country checks show that fields missing from the handed-over JSON
        // were kept.
        assertEquals(1, stored.length())
        assertEquals("Casa Luna", stored.getJSONObject(0).getString("name"))
        assertEquals("ES", stored.getJSONObject(0).getJSONObject("location").getString("country"))
        assertEquals("H12345678", stored.getJSONObject(0).getString("police_user"))
    }

    /**
     * Waiting for an adapter on hospederyPoliceEditText is how the test knows the codes response
     * was handled, whether it brought entries or none.
     */
    private fun loadItalianCodes(user: String): AddProperty {
        val activity = open()
        activity.nameAdProEditText.setText("Casa Roma")
        activity.countryAdProEditText.setText("IT")
        activity.policeUserAdProEditText.setText(user)
        activity.policePassAdProEditText.setText("alloggiati-pass")
        activity.policeCertAdProEditText.setText("cert-pass")
        activity.buttonCodesAdPro.performClick()
        StandInServer.waitUntil { activity.hospederyPoliceEditText.adapter != null }
        return activity
    }

    @Test
    fun knownItalianCredentialsFillTheSubHousesAndThePickedCodeIsKept() {
        val known = loadItalianCodes("RM123456")
        assertEquals(listOf("Casa Roma Centro", "Casa Roma Trastevere"),
            (0 until known.hospederyPoliceEditText.adapter.count).map { known.hospederyPoliceEditText.adapter.getItem(it) })
        // Simulates tapping position 1, the second entry in the list, before saving.
        known.hospederyPoliceEditText.onItemClickListener!!.onItemClick(null, null, 1, 1)
        save(known)
        assertEquals("058091-002", housings().getJSONObject(0).getString("subhouse_code"))

        // Unknown credentials still produce an adapter, only an empty one; without an adapter the
        // wait in loadItalianCodes would time out.
        assertEquals(0, loadItalianCodes("RM000000").hospederyPoliceEditText.adapter.count)
    }

    @Test
    fun failedSaveHidesTheLoadingDialogAndSaysSo() {
        // The id names no housing the new account owns, so the save request fails.
        val activity = open(JSONObject().put("id", "999999").put("name", "Gone"), "1")
        activity.nameAdProEditText.setText("Casa Nueva")
        activity.buttonSaveAdPro.performClick()
        StandInServer.waitUntil { !activity.loadingDialog.isShowing }
        assertEquals(activity.getString(R.string.request_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savingHousingOpenedForGuestWithChangedPoliceDataRetriggersIt() {
        // Seeds a housing with police data, a reservation in it and a guest on that reservation.
        val housing = post("/api/v3/housings/", JSONObject().put("name", "Casa Rio").put("police_user", "H12345678"))
        val booking = post("/api/v3/reservations/", JSONObject().put("housing", housing.getString("id")).put("check_in_date", "2030-05-01"))
        val guest = post("/api/v3/guests/", JSONObject().put("reservation", booking.getString("id")).put("name", "Ana"))

        val activity = open(housing, guest.getString("id"))
        activity.policeUserAdProEditText.setText("H87654321")
        activity.buttonSaveAdPro.performClick()
        // The guest's police_status turning RETRIGGERED is what shows the save retriggered it.
        StandInServer.waitUntil {
            JSONArray(StandInServer.http("GET", "/api/v3/reservations/${booking.getString("id")}/guests/", token = token).second)
                .getJSONObject(0).getString("police_status") == "RETRIGGERED"
        }
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(NavigationAcitivity::class.java.name, started.component!!.className)
        // getIntExtra falls back to 0 here, so a missing selectedTab extra fails the check just as
        // a wrong tab would.
        assertEquals(1, started.getIntExtra("selectedTab", 0))
    }
}
