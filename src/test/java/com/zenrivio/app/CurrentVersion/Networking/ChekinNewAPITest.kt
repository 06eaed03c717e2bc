/*
 * Each test signs in a new user in @Before and copies that user's id, origin and email into
 * UserProfile. It then calls ChekinNewAPI methods through reply(), which turns the completion
 * callback into a synchronous (value, ok) pair. Fixtures are created directly with
 * StandInServer.http through post, housing, booking and guest, not through the API under test.
 * Calls with no callback, such as the deletes and the password reset, are checked by polling the
 * server until their effect appears.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import androidx.appcompat.app.AppCompatActivity
import com.android.volley.NetworkDispatcher
import com.android.volley.Request
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInServer.http
import com.zenrivio.app.StandInTestRunner
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import java.net.URL
import java.util.UUID

/** Every public call of ChekinNewAPI, grouped as the app uses them, against the stand-in server. */
@RunWith(StandInTestRunner::class)
class ChekinNewAPITest {
    private lateinit var activity: AppCompatActivity
    private lateinit var email: String
    private lateinit var password: String

    @Before
    fun signIn() {
        // A plain AppCompatActivity serves only as the Context passed to every API call.
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        StandInServer.signInNewUser(activity).let { email = it.first; password = it.second }
        // Later tests rely on these values: collaborators sends UserProfile.userId as the manager,
        // and contactForm expects the email among the submitted fields.
        val me = JSONObject(http("GET", "/api/v3/users/me/", token = UserProfile.token).second)
        UserProfile.userId = me.getInt("id").toString()
        UserProfile.userOrigin = me.getString("origin")
        UserProfile.email = email
    }

    /** Calls the API with a completion that keeps the reply, and waits for it. */
    private fun <T> reply(call: ((T?, Boolean) -> Unit) -> Unit): Pair<T?, Boolean> {
        // Stays null until the callback runs; waitUntil polls it, and once a result has been seen
        // the non-null assertion at return holds.
        var result: Pair<T?, Boolean>? = null
        call { value, ok -> result = value to ok }
        StandInServer.waitUntil { result != null }
        return result!!
    }

    /**
     * Only the body is parsed; the status code is ignored.
     */
    private fun post(path: String, body: Map<String, Any>) =
        JSONObject(http("POST", "/api/v3/$path", JSONObject(body), UserProfile.token).second)

    /**
     * Returns only the status code, which the delete checks compare with 404.
     */
    private fun status(path: String) = http("GET", "/api/v3/$path", token = UserProfile.token).first

    private fun housing() = post("housings/", mapOf("name" to "Casa Azul")).getString("id")

    private fun booking(housingId: String, checkIn: String = "2030-05-01") =
        post("reservations/", mapOf("housing" to housingId, "check_in_date" to checkIn, "guests_count" to 2)).getString("id")

    /**
     * The server gives guest ids as integers; they are turned into strings because the API calls
     * take string ids.
     */
    private fun guest(bookingId: String, name: String = "Ana") =
        post("guests/", mapOf("reservation" to bookingId, "name" to name, "surname" to "Ruiz")).getInt("id").toString()

    @Test
    fun account() {
        // A refused login gives a null value with ok false.
        assertEquals(null to false, reply<JSONObject> { ChekinNewAPI.loginUser(activity, email, "wrong", it) })
        val (login, loggedIn) = reply<JSONObject> { ChekinNewAPI.loginUser(activity, email, password, it) }
        assertTrue(loggedIn && login!!.getString("token").isNotEmpty())

        val preferences = activity.getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE)
        // Zeroing "lastrefresh" lets the later check that it is above zero prove that refreshToken
        // wrote it.
        preferences.edit().putLong("lastrefresh", 0).commit()
        val oldToken = UserProfile.token
        val (refreshed, ok) = reply<JSONObject> { ChekinNewAPI.refreshToken(activity, it) }
        assertTrue(ok)
        // The reply carries the bare token; UserProfile and the preferences keep it with the "JWT
        // " prefix.
        assertEquals("JWT " + refreshed!!.getString("token"), UserProfile.token)
        assertEquals(UserProfile.token, preferences.getString("token", ""))
        assertNotEquals(oldToken, UserProfile.token)
        assertTrue(preferences.getLong("lastrefresh", 0) > 0)

        val other = "guest-" + UUID.randomUUID().toString().take(8) + "@example.com"
        val (registered, _) = reply<JSONObject> { ChekinNewAPI.registerUser(activity, other, "Eva", "611", "pw-1", it) }
        // A user registered through registerUser is expected to come back with type "MGR".
        assertEquals(other to "MGR", registered!!.getString("email") to registered.getString("type"))
        assertTrue(reply<JSONObject> { ChekinNewAPI.checkExistingUser(activity, other, it) }.first!!.getBoolean("exists"))
        // An address with a "no-" prefix was never registered, so exists is false.
        assertFalse(reply<JSONObject> { ChekinNewAPI.checkExistingUser(activity, "no-$other", it) }.first!!.getBoolean("exists"))

        // resetPassword takes no callback, so success is seen as the server's
        // password_reset_requests counter reaching 1.
        ChekinNewAPI.resetPassword(activity, email)
        StandInServer.waitUntil {
            JSONObject(http("GET", "/api/v3/users/me/", token = UserProfile.token).second).getInt("password_reset_requests") == 1
        }
        // Takes the old password then the new one; the login after it confirms the change.
        assertEquals(email, reply<JSONObject> { ChekinNewAPI.changePassword(activity, password, "new-pass", it) }.first!!.getString("email"))
        assertTrue(reply<JSONObject> { ChekinNewAPI.loginUser(activity, email, "new-pass", it) }.second)
        assertEquals(email, reply<JSONObject> { ChekinNewAPI.getUserProfile(activity, it) }.first!!.getString("email"))
    }

    @Test
    fun bookings() {
        val house = housing()
        val (created, ok) = reply<JSONObject> {
            ChekinNewAPI.newChekin(activity, hashMapOf("housing" to house, "check_in_date" to "2030-05-01", "guests_count" to 1), it)
        }
        assertTrue(ok)
        val first = created!!.getString("id")
        // The reply nests the housing as an object, and a new booking starts as INCOMPLETE.
        assertEquals(house to "INCOMPLETE", created.getJSONObject("housing").getString("id") to created.getString("complete_status"))
        val second = booking(house, "2030-06-01")
        guest(first)

        val (page, _) = reply<JSONObject> {
            // The path is relative to /api/v3/ and carries its own query: check-in from 15 May
            // excludes the first booking (1 May), while the second (1 June, no guests) is
            // incomplete, so count is 1.
            ChekinNewAPI.getCheckinsByPage(activity, "reservations/?page=1&check_in_date_from=2030-05-15&complete_status=INCOMPLETE", 1, it)
        }
        assertEquals(1, page!!.getInt("count"))
        assertEquals(second, page.getJSONArray("results").getJSONObject(0).getString("id"))
        assertEquals("2030-06-01", reply<JSONObject> { ChekinNewAPI.getOneBooking(activity, second, it) }.first!!.getString("check_in_date"))
        val (updated, _) = reply<JSONObject> {
            ChekinNewAPI.updateChekin(activity, second, hashMapOf("default_leader_full_name" to "Ana Ruiz"), it)
        }
        assertEquals("Ana Ruiz", updated!!.getString("default_leader_full_name"))
        assertEquals(2, reply<JSONArray> { ChekinNewAPI.getCheckins(activity, it) }.first!!.length())
        // refreshReservations reports how many reservations the user has: the two created above.
        assertEquals(2, reply<JSONObject> { ChekinNewAPI.refreshReservations(activity, it) }.first!!.getInt("reservations"))
        val (guests, _) = reply<JSONArray> { ChekinNewAPI.getCheckinStatus(activity, first, it) }
        // The guest added to the first booking is listed with full_name built from name and
        // surname.
        assertEquals("Ana Ruiz", guests!!.getJSONObject(0).getString("full_name"))

        // deleteBooking has no callback; the server returning 404 shows it took effect.
        ChekinNewAPI.deleteBooking(activity, first)
        StandInServer.waitUntil { status("reservations/$first/") == 404 }
    }

    @Test
    fun guests() {
        val bookingId = booking(housing())
        val (added, ok) = reply<JSONObject> {
            ChekinNewAPI.addGuestRegular(activity, hashMapOf("reservation" to bookingId, "name" to "Ana", "surname" to "Ruiz"), it)
        }
        assertEquals("Ana Ruiz" to true, added!!.getString("full_name") to ok)
        val (rejected, accepted) = reply<JSONObject> {
            // A guest without a name is refused: ok is false and the error body is keyed by the
            // missing field.
            ChekinNewAPI.addGuestRegular(activity, hashMapOf("reservation" to bookingId, "surname" to "Gil"), it)
        }
        assertFalse(accepted)
        assertTrue(rejected!!.has("name"))

        val id = added.getInt("id").toString()
        // Only the surname is sent, and full_name is rebuilt from it as "Ana Gil".
        val (updated, _) = reply<JSONObject> { ChekinNewAPI.updateGuestRegular(activity, id, hashMapOf("surname" to "Gil"), it) }
        assertEquals("Ana Gil", updated!!.getString("full_name"))
        ChekinNewAPI.deleteGuest(activity, id)
        StandInServer.waitUntil { status("guests/$id/") == 404 }
    }

    @Test
    fun properties() {
        val (added, ok) = reply<JSONObject> {
            // Two room names give rooms_quantity 2, and both room lookups below return two
            // entries.
            ChekinNewAPI.addAccommodation(activity, hashMapOf("name" to "Casa Azul", "rooms" to listOf("101", "102"), "is_contract_enabled" to true), it)
        }
        assertTrue(ok)
        val id = added!!.getString("id")
        assertEquals("Casa Verde", reply<JSONObject> {
            ChekinNewAPI.updateAccommodation(activity, id, hashMapOf("name" to "Casa Verde"), it)
        }.first!!.getString("name"))
        val listed = reply<JSONArray> { ChekinNewAPI.getAccommodations(activity, it) }.first!!.getJSONObject(0)
        // org.json's getString turns the numeric rooms_quantity into the text "2".
        assertEquals(listOf(id, "Casa Verde", "2"), listOf("id", "name", "rooms_quantity").map { listed.getString(it) })
        assertEquals(2, reply<JSONArray> { ChekinNewAPI.getRoomIDs(activity, id, it) }.first!!.length())
        assertEquals(2, reply<JSONArray> { ChekinNewAPI.getRoomSpaces(activity, id, it) }.first!!.length())
        val contract = reply<JSONArray> { ChekinNewAPI.getContractfile(activity, id, it) }.first!!.getJSONObject(0)
        // The contract URL is downloaded directly and must begin with the PDF header "%PDF".
        assertTrue(String(URL(contract.getString("file")).readBytes()).startsWith("%PDF"))

        ChekinNewAPI.deleteProperty(activity, id)
        StandInServer.waitUntil { status("housings/$id/") == 404 }
    }

    @Test
    fun referenceData() {
        // getCountries and getLocations report Any, so the results are cast: countries come as a
        // paged object with "results", locations as a bare array.
        assertEquals("ES", (reply<Any> { ChekinNewAPI.getCountries(activity, it) }.first as JSONObject)
            .getJSONArray("results").getJSONObject(0).getString("code"))
        val locations = reply<Any> { ChekinNewAPI.getLocations(activity, "ES", "1", it) }.first as JSONArray
        assertEquals("ES-M" to 1, locations.getJSONObject(0).getString("id") to locations.getJSONObject(0).getInt("division_level"))
        val docTypes = reply<JSONArray> { ChekinNewAPI.getDocTypesByCountry(activity, "ES", "FR", it) }.first!!
        // The order of the document type codes is checked as well as which codes appear.
        assertEquals(listOf("P", "N", "I"), (0 until docTypes.length()).map { docTypes.getJSONObject(it).getString("code") })
        assertEquals(5, reply<JSONArray> { ChekinNewAPI.getPurposesOfStayByCountry(activity, "IT", it) }.first!!.length())

        val house = housing()
        val guestId = guest(booking(house))
        // The first custom form lists the housing just created.
        val form = reply<JSONArray> { ChekinNewAPI.getCustomFormFields(activity, it) }.first!!.getJSONObject(0)
        assertEquals(house, form.getJSONArray("housings").getString(0))
        val formId = form.getInt("id").toString()
        val (stored, _) = reply<JSONObject> {
            // POST creates the guest's custom values; the PUT below with the same ids replaces
            // them, and the read shows the same record id holding the new value.
            ChekinNewAPI.storeUserCustomField(activity, guestId, formId, hashMapOf("pet" to "dog"), Request.Method.POST, it)
        }
        assertEquals("dog", stored!!.getJSONObject("custom_data").getString("pet"))
        reply<JSONObject> { ChekinNewAPI.storeUserCustomField(activity, guestId, formId, hashMapOf("pet" to "cat"), Request.Method.PUT, it) }
        val (values, _) = reply<JSONObject> { ChekinNewAPI.getUserCustomField(activity, guestId, it) }
        assertEquals(stored.getInt("id") to "cat", values!!.getInt("id") to values.getJSONObject("custom_data").getString("pet"))
    }

    @Test
    fun policeCodesAndSending() {
        // The three police lookups reply in different shapes: Spain and ISTAT wrap their codes in
        // an object, Italy returns a bare array, and an unknown Italian id yields an empty array.
        val spain = reply<JSONObject> { ChekinNewAPI.getHostelryCodesSpain(activity, "H12345678", "guardia-pass", it) }.first!!
        assertEquals("0000123456", spain.getJSONArray("hostelry_codes").getJSONObject(0).getString("code"))
        val italy = reply<JSONArray> { ChekinNewAPI.getHostelryCodesPoliceItaly(activity, "RM123456", "alloggiati-pass", "cert-pass", it) }
        assertEquals("058091-001" to true, italy.first!!.getJSONObject(0).getString("subhouse_code") to italy.second)
        assertEquals(0, reply<JSONArray> { ChekinNewAPI.getHostelryCodesPoliceItaly(activity, "RM000", "x", "y", it) }.first!!.length())
        val istat = reply<JSONObject> { ChekinNewAPI.getHostelryCodesIstatItaly(activity, "istat-user", "istat-pass", "ROSS1000", it) }.first!!
        assertEquals("ISTAT-0001", istat.getJSONArray("houses").getJSONObject(0).getString("code"))

        val house = housing()
        val empty = booking(house)
        val bookingId = booking(house)
        val guestId = guest(bookingId)
        // The guest's part is served as a permalink to a PDF file.
        val part = reply<JSONObject> { ChekinNewAPI.getPartGuest(activity, guestId, it) }.first!!
        assertTrue(String(URL(part.getString("part_file_permalink")).readBytes()).startsWith("%PDF"))

        // The booking with no guests is refused, with the error keyed by "guests".
        val (refused, sent) = reply<Any> { ChekinNewAPI.sendToPoliceManually(activity, empty, it) }
        assertFalse(sent)
        assertTrue((refused as JSONObject).has("guests"))
        val all = reply<Any> { ChekinNewAPI.sendToPoliceManually(activity, bookingId, it) }.first as JSONObject
        assertEquals(guestId, all.getJSONArray("sent_guests").get(0).toString())
        // Sending one guest replies with that guest in sent_guests and status SENT.
        val one = reply<JSONObject> { ChekinNewAPI.sendToPoliceIndividually(activity, bookingId, guestId, it) }.first!!
        assertEquals(guestId to "SENT", one.getJSONArray("sent_guests").get(0).toString() to one.getString("status"))
        val online = reply<JSONObject> { ChekinNewAPI.sendChekinOnline(activity, bookingId, "eva@example.com", "es", it) }.first!!
        assertEquals("eva@example.com" to "es", online.getString("email") to online.getString("language"))
        // Guest ids are passed as an ArrayList of integers, not strings.
        val retriggered = reply<JSONObject> { ChekinNewAPI.retriggerGuests(activity, arrayListOf(guestId.toInt()), it) }.first!!
        assertEquals(guestId, retriggered.getJSONArray("retriggered").get(0).toString())
    }

    @Test
    fun identityCheck() {
        // The two lists pair each biomatch create overload (HashMap body) with its read overload
        // (string id) by index.
        val posts = listOf<(HashMap<String, Any>, (JSONObject?, Boolean) -> Unit) -> Unit>(
            { p, c -> ChekinNewAPI.biomatchIdentification(activity, p, c) },
            { p, c -> ChekinNewAPI.biomatchPerson(activity, p, c) },
            { p, c -> ChekinNewAPI.biomatchCompare(activity, p, c) })
        val gets = listOf<(String, (JSONObject?, Boolean) -> Unit) -> Unit>(
            { id, c -> ChekinNewAPI.biomatchIdentification(activity, id, c) },
            { id, c -> ChekinNewAPI.biomatchPerson(activity, id, c) },
            { id, c -> ChekinNewAPI.biomatchCompare(activity, id, c) })
        for (i in posts.indices) {
            val (check, _) = reply<JSONObject> { posts[i](hashMapOf<String, Any>("document_number" to "X123"), it) }
            assertEquals("NEW", check!!.getString("status"))
            var polled: JSONObject
            var polls = 0
            // Reads the check until its status is "COM"; the assertion fixes that a new check
            // needs exactly three reads to get there.
            do {
                polled = reply<JSONObject> { gets[i](check.getInt("id").toString(), it) }.first!!
                polls++
            } while (polled.getString("status") != "COM")
            assertEquals(3, polls)
            assertTrue(polled.has("result"))
        }
    }

    @Test
    fun collaborators() {
        val mail = "col-" + UUID.randomUUID().toString().take(8) + "@example.com"
        val (added, _) = reply<JSONObject> { ChekinNewAPI.addCollaborator(activity, UserProfile.userId, mail, "Leo", "622", it) }
        // A collaborator is created with type "COL" and the signed-in user as manager.
        assertEquals("COL" to UserProfile.userId, added!!.getString("type") to added.get("manager").toString())
        // The token endpoint refuses the new collaborator's address with password "123" (status
        // 400).
        assertEquals(400, http("POST", "/api/v3/token/", JSONObject(mapOf("email" to mail, "password" to "123"))).first)
        val listed = reply<JSONArray> { ChekinNewAPI.getCollaborators(activity, it) }.first!!
        assertEquals(mail, listed.getJSONObject(0).getString("email"))
        // deleteColaborator replies with the collaborators left, here none.
        val (left, ok) = reply<JSONArray> { ChekinNewAPI.deleteColaborator(activity, added.getInt("id").toString(), it) }
        assertEquals(0 to true, left!!.length() to ok)
    }

    @Test
    fun callsShareOneRequestQueue() {
        // Counts live Volley NetworkDispatcher threads; an unchanged count after more calls shows
        // no further RequestQueue was started.
        val dispatchers = { Thread.getAllStackTraces().keys.count { it is NetworkDispatcher } }
        reply<JSONArray> { ChekinNewAPI.getCheckins(activity, it) }
        // Counted only after one call has run, so the queue already exists when the baseline is
        // taken.
        val started = dispatchers()
        reply<JSONArray> { ChekinNewAPI.getCheckins(activity, it) }
        reply<JSONArray> { ChekinNewAPI.getAccommodations(activity, it) }
        assertEquals(started, dispatchers())
    }

    @Test
    fun plans() {
        val plan = reply<JSONArray> { ChekinNewAPI.getPlansSuscription(activity, it) }.first!!.getJSONObject(0)
        val (subscription, _) = reply<JSONObject> { ChekinNewAPI.createSuscription(activity, plan.getString("id"), 2, it) }
        // A new subscription for 2 houses on the first plan starts as pending_payment and unpaid.
        assertEquals(listOf(plan.getString("id"), "2", "pending_payment", "false"),
            listOf("plan", "max_houses", "status", "paid").map { subscription!!.get(it).toString() })
        // The amount is price_per_house times the house count, compared within 0.001 because it is
        // a double.
        assertEquals(plan.getDouble("price_per_house") * 2, subscription!!.getDouble("amount"), 0.001)
    }

    @Test
    fun contactForm() {
        val (answer, ok) = reply<JSONObject> { ChekinNewAPI.hubspotContactUs(activity, "Help", "Cannot add a guest", it) }
        assertTrue(ok)
        assertEquals("YOUR_FORM_ID_EN", answer!!.getString("formId"))
        val fields = answer.getJSONObject("received").getJSONArray("fields")
        // The reply echoes the submitted fields in order: the user's email, then subject, then
        // message.
        assertEquals(listOf(email, "Help", "Cannot add a guest"), (0 until fields.length()).map { fields.getJSONObject(it).getString("value") })
    }
}
