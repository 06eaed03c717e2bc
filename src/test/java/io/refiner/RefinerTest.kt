/*
 * Exercises the Refiner survey SDK against the local server's /refiner/ endpoints, which
 * StandInTestRunner points refiner.api.url at. sent reads back every request body the server
 * recorded, and nextSurvey waits for the SDK to start RefinerSurveyActivity. State kept in the
 * REFINER_SETTINGS preferences (PROJECT_ID, TOKEN and USER_ID) shows what the SDK remembers
 * between calls. The last test plays a survey page by calling its JavaScript interface directly,
 * then checks the requests sent and the callbacks fired.
 */
package io.refiner

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.webkit.WebView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import io.refiner.ui.RefinerSurveyActivity
import io.refiner.ui.RefinerSurveyFragment
import io.refiner.ui.RefinerSurveyJavaScriptInterface
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.UUID

@RunWith(StandInTestRunner::class)
class RefinerTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("REFINER_SETTINGS", Context.MODE_PRIVATE)
    /**
     * JUnit makes a new instance for each test, so each test gets its own user, and sent filters
     * the shared record on it.
     */
    private val user = "user-" + UUID.randomUUID()

    /** Bodies the survey service received on [path] for this test's user. */
    private fun sent(path: String): List<JSONObject> {
        // Bodies without contact_remote_id give "" from optString and are dropped along with other
        // users' bodies.
        val all = JSONArray(StandInServer.http("GET", "/refiner/_recorded").second)
        return (0 until all.length()).map { all.getJSONObject(it) }
            .filter { it.getString("path") == path }.map { it.getJSONObject("body") }
            .filter { it.optString("contact_remote_id") == user }
    }

    private fun identify() {
        Refiner.identifyUser(user)
        // The saved TOKEN shows that identification finished; the later calls in a test need that
        // state.
        StandInServer.waitUntil { prefs.getString("TOKEN", null) != null }
    }

    /**
     * Runs what is queued on the main looper over 300 ms, so a request or activity start that is
     * still pending shows up before a "nothing happened" assertion.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300))

    private fun nextSurvey(): Intent {
        var intent: Intent? = null
        // nextStartedActivity removes the intent from the queue, so each survey start is seen
        // once; the lambda keeps waiting while it is null.
        StandInServer.waitUntil { intent = shadowOf(app).nextStartedActivity; intent != null }
        assertEquals(RefinerSurveyActivity::class.java.name, intent!!.component!!.className)
        return intent!!
    }

    @Test
    fun initializeKeepsTheProjectAndIdentifyUserIsSentOnlyWhenSomethingChanged() {
        // PROJECT_ID is already stored before the test calls anything, so initialization ran at
        // application start.
        assertEquals(app.getString(R.string.refiner_project_id), prefs.getString("PROJECT_ID", null))
        Refiner.identifyUser(user, linkedMapOf("plan" to "pro"))
        Refiner.identifyUser(user, linkedMapOf("plan" to "pro"))
        Refiner.identifyUser(user, linkedMapOf("plan" to "pro"), locale = "es-ES")
        StandInServer.waitUntil { sent("identify-user").size >= 2 }
        idle()
        val identified = sent("identify-user")
        // The repeated call with identical data sent nothing; only the change of locale produced
        // the second request.
        assertEquals(2, identified.size)
        assertEquals("pro", identified[0].getJSONObject("contact_attributes").getString("plan"))
        assertEquals("es-ES", identified[1].getString("locale"))

        prefs.edit().remove("PROJECT_ID").commit()
        // Without a stored PROJECT_ID, identifyUser throws instead of sending.
        assertThrows(IllegalArgumentException::class.java) { Refiner.identifyUser("someone-else") }
    }

    @Test
    fun trackEventReachesTheServiceAndOpensNothingWhenNoFormTargetsIt() {
        identify()
        Refiner.trackEvent("open_filter")
        StandInServer.waitUntil { sent("track-event").isNotEmpty() }
        assertEquals("open_filter", sent("track-event")[0].getString("event_name"))
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun trackScreenOfATargetedScreenOpensItsForm() {
        identify()
        Refiner.trackScreen("filters")
        assertTrue(nextSurvey().getStringExtra("componentData")!!.contains("filters-feedback"))
        assertEquals("filters", sent("track-screen")[0].getString("screen_name"))
    }

    @Test
    fun showFormAsksForTheFormAndOpensIt() {
        identify()
        Refiner.showForm("account-feedback")
        assertTrue(nextSurvey().getStringExtra("componentData")!!.contains("account-feedback"))
        // Without force, showForm sends force_form_view as false.
        assertEquals(false, sent("show-form")[0].getBoolean("force_form_view"))
    }

    @Test
    fun resetUserForgetsTheUserSoTheSameIdentificationIsSentAgain() {
        identify()
        Refiner.resetUser()
        assertNull(prefs.getString("USER_ID", null))
        Refiner.identifyUser(user)
        // USER_ID was cleared, so identifying the same user again is sent as a second request.
        StandInServer.waitUntil { sent("identify-user").size == 2 }
    }

    @Test
    fun theSheetsPageMessagesReachTheServiceAndTheCallbacks() {
        val calls = mutableListOf<String>()
        // The callbacks are registered before the survey opens; calls records their order for the
        // final check.
        Refiner.onBeforeShow { uuid, _ -> calls += "beforeShow $uuid" }
        Refiner.onShow { calls += "show $it" }
        Refiner.onNavigation { uuid, element, _ -> calls += "navigation $uuid $element" }
        Refiner.onDismiss { calls += "dismiss $it" }
        Refiner.onComplete { uuid, data -> calls += "complete $uuid $data" }
        Refiner.onClose { calls += "close $it" }
        identify()
        Refiner.attachToResponse(hashMapOf("booking" to "B-1", "ease" to 0))
        Refiner.trackEvent("guest_registered")
        val intent = nextSurvey()
        assertTrue(intent.getStringExtra("styles")!!.contains("primary_color"))

        val controller = Robolectric.buildActivity(RefinerSurveyActivity::class.java, intent).setup()
        idle()
        val sheet = controller.get().supportFragmentManager.fragments.single() as RefinerSurveyFragment
        assertTrue(sheet.dialog is BottomSheetDialog && sheet.dialog!!.isShowing)
        val webView = sheet.dialog!!.findViewById<WebView>(R.id.webView)
        // The page reaches native code through the object registered under the name "Android".
        val page = shadowOf(webView).getJavascriptInterface("Android") as RefinerSurveyJavaScriptInterface
        val uuid = "guest-registration-feedback"

        // Each message is a JSON array: the action name, the form uuid, then the answers and the
        // account attributes where the action has them.
        page.postMessage("""["triggerMarkFormAsShown","$uuid"]""")
        page.navigation(uuid, "ease", "50")
        page.postMessage("""["triggerPartialSubmitForm","$uuid",{"ease":9},{"source":"app"}]""")
        page.postMessage("""["triggerSubmitForm","$uuid",{"ease":10},{"source":"app"}]""")
        page.postMessage("""["triggerDismissForm","$uuid"]""")
        StandInServer.waitUntil { listOf("mark-form-as-shown", "partial-submit-form", "submit-form", "dismiss-form").all { sent(it).isNotEmpty() } }
        // The attached data is merged into the answers; on a shared key it wins.
        val answers = sent("submit-form")[0].getJSONObject("contact_attributes")
        assertEquals(0, answers.getInt("ease"))
        assertEquals("B-1", answers.getString("booking"))
        assertEquals("app", sent("submit-form")[0].getJSONObject("account_attributes").getString("source"))
        assertEquals(true, sent("partial-submit-form")[0].getBoolean("is_partial_submit"))

        // closingFinished makes the activity finish; the callback list is checked only after the
        // activity is destroyed.
        page.closingFinished()
        assertTrue(controller.get().isFinishing)
        controller.pause().stop().destroy()
        assertEquals(listOf("beforeShow $uuid", "show $uuid", "navigation $uuid ease", "complete $uuid {\"ease\":10}",
            "dismiss $uuid", "close $uuid"), calls)

        // A completed form is not shown again unless forced.
        Refiner.trackEvent("guest_registered")
        // The second track-event must be recorded before the idle and the null check, or the check
        // would pass only because the request had not arrived yet.
        StandInServer.waitUntil { sent("track-event").size == 2 }
        idle()
        assertNull(shadowOf(app).nextStartedActivity)
        Refiner.showForm(uuid, force = true)
        nextSurvey()
    }
}
