/*
 * Tests the bookings list in NavigationAcitivity and the filters screen that fragment_Booking
 * opens. Setup clears the static filter strings, signs in, seeds three reservations dated relative
 * to today, and waits for the list to load. filter() drives FiltersFragment: it opens the
 * fragment, lets the test make a choice, then applies it or backs out and waits for the reloaded
 * list. Assertions read the query fragments kept in UserProfile.searchByTime and
 * UserProfile.searchByStatus, and the leader names in the adapter, so they check both what is sent
 * and what is shown.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.app.DatePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.MotionEvent
import android.widget.EditText
import android.widget.TextView
import androidx.core.view.children
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.R
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInServer.http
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.Date

@RunWith(StandInTestRunner::class)
class fragment_BookingTest {
    private lateinit var activity: NavigationAcitivity

    /**
     * Offset in days from now; negative values are in the past.
     */
    private fun day(offset: Int): Date = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }.time
    /**
     * Formats with the app's own UserProfile.sdfAmerican, so expected query strings and cell texts
     * use the same date format as the code under test.
     */
    private fun iso(offset: Int) = UserProfile.sdfAmerican.format(day(offset))

    /** Ana: 30 days ago, complete; Bea: 10 days ago, 1 of 2 guests; Carl: in 10 days, no guest yet. */
    @Before
    fun seed() {
        // Filter state lives in static fields that outlive a single test; without this reset, a
        // filter applied in an earlier test would narrow this test's list.
        UserProfile.searchByTime = ""; UserProfile.searchByStatus = ""
        fragment_Booking.appliedTime = ""; fragment_Booking.appliedStatus = ""
        StandInServer.signInNewUser(RuntimeEnvironment.getApplication())
        val housing = JSONObject(http("POST", "/api/v3/housings/", JSONObject(mapOf("name" to "Casa")), UserProfile.getToken()).second).getString("id")
        reservation(housing, "Ana", -30, 1, true)
        reservation(housing, "Bea", -10, 2, true)
        // Carl gets no guest, so his booking reads 0/1 and counts as incomplete.
        reservation(housing, "Carl", 10, 1, false)
        activity = Robolectric.buildActivity(NavigationAcitivity::class.java).setup().get()
        // Each test starts only once the adapter holds items from the first load.
        waitForList()
    }

    private fun reservation(housing: String, leader: String, offset: Int, count: Int, withGuest: Boolean) {
        val token = UserProfile.getToken()
        val body = JSONObject(mapOf("housing" to housing, "check_in_date" to iso(offset), "guests_count" to count, "default_leader_full_name" to leader))
        val id = JSONObject(http("POST", "/api/v3/reservations/", body, token).second).getString("id")
        if (withGuest) http("POST", "/api/v3/guests/", JSONObject(mapOf("reservation" to id, "name" to leader, "surname" to "Ruiz")), token)
    }

    private fun current() = activity.supportFragmentManager.findFragmentById(R.id.fragmentNavigation)
    private fun bookings() = current() as fragment_Booking

    /**
     * A safe cast is used because the container may still hold FiltersFragment while the list
     * fragment is coming back.
     */
    private fun waitForList() = StandInServer.waitUntil { (current() as? fragment_Booking)?.adapter?.items?.isNotEmpty() == true }

    /**
     * The adapter mixes booking rows and guest rows; filterIsInstance keeps only the Booking rows,
     * so guests are not counted as leaders.
     */
    private fun leaders() = bookings().adapter.items.filterIsInstance<Booking>().map { it.booking.getString("default_leader_full_name") }

    private fun filter(apply: Boolean = true, choose: (FiltersFragment) -> Unit) {
        bookings().filtersButton.performClick()
        // Lets the fragment transaction commit, so current() returns the filters screen before the
        // cast.
        shadowOf(Looper.getMainLooper()).idle()
        val filters = current() as FiltersFragment
        choose(filters)
        (if (apply) filters.applyFilter else filters.imageViewBack).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The wait ends only on a non-empty list, so each filter used in these tests must leave at
        // least one booking.
        waitForList()
    }

    private fun pickDate(field: EditText, offset: Int) {
        field.performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        val c = Calendar.getInstance().apply { time = day(offset) }
        // Calendar.MONTH and updateDate are both zero-based, so the values pass through without
        // adjustment.
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH))
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    @Config(qualifiers = "h800dp")
    fun showsEachBookingWithItsGuests() {
        // Five rows: three bookings plus one guest row each for Ana and Bea.
        StandInServer.waitUntil { bookings().recyclerView.childCount == 5 }
        val texts = bookings().recyclerView.children.flatMap { row ->
            listOf(R.id.leaderNameCellBooking, R.id.checkInDateCellBooking,
                R.id.guestsCellBooking, R.id.guestNameCellGuestDocument)
                .mapNotNull { row.findViewById<TextView>(it)?.text?.toString() }
        }.toList()
        // Each booking row is followed by its guest rows; the guest cell shows guests added over
        // guests expected, so Bea reads 1/2.
        assertEquals(listOf("Ana", iso(-30), "1/1", "Ana Ruiz", "Bea", iso(-10), "1/2", "Bea Ruiz", "Carl", iso(10), "0/1"), texts)
        // Bea's guest row opens that guest for editing in Bea's booking
        bookings().recyclerView.getChildAt(3).performClick()
        // The started edit screen gets both the booking JSON and the guest JSON as string extras.
        val edit = shadowOf(activity).nextStartedActivity
        assertEquals("Bea", JSONObject(edit.getStringExtra("bookingInfo")!!).getString("default_leader_full_name"))
        assertEquals("Bea", JSONObject(edit.getStringExtra("guestInfo")!!).getString("name"))
    }

    @Test
    fun upcomingAndPastFilterByCheckInDate() {
        filter { it.txtUpcoming.performClick() }
        // Upcoming starts at midnight today, so Carl (in 10 days) stays and both past bookings
        // drop out.
        assertEquals("check_in_date_from=${iso(0)}T00:00:00", UserProfile.searchByTime)
        assertEquals(listOf("Carl"), leaders())
        filter { it.imgPast.performClick() }
        // Past keeps the two bookings that checked in before today.
        assertEquals(listOf("Ana", "Bea"), leaders())
    }

    @Test
    fun customRangeFiltersBetweenTheDatesPicked() {
        filter { f ->
            f.txtCustom.performClick()
            pickDate(f.dateFromEditText, -12)
            pickDate(f.dateToEditText, -8)
            f.filterButtonFilterDate.performClick()
        }
        // The range runs from midnight of the first day to 23:59:59 of the last; days -12 to -8
        // include Bea (-10) but not Ana (-30) or Carl (+10).
        assertEquals("check_in_date_from=${iso(-12)}T00:00:00&check_in_date_until=${iso(-8)}T23:59:59", UserProfile.searchByTime)
        assertEquals(listOf("Bea"), leaders())
    }

    @Test
    fun customLeftWithoutDatesAppliesNoTimeFilter() {
        filter { it.txtUpcoming.performClick() }
        filter { f ->
            f.txtCustom.performClick()
            // A tap on the dimmed filter button, before any date is picked, does nothing
            listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEach {
                // A real down/up pair goes through the view's touch handling the way a finger
                // would, whereas performClick calls the click listener directly.
                f.filterButtonFilterDate.dispatchTouchEvent(MotionEvent.obtain(0, 0, it, 1f, 1f, 0))
            }
            shadowOf(Looper.getMainLooper()).idle()
            // The dialog is still open, so the tap did not close it or apply a range.
            assertTrue(f.dialogFilterDate.isShowing)
            f.cancelButtonFilterDate.performClick()
        }
        // Leaving Custom without dates clears the Upcoming filter applied before, so all three
        // bookings come back.
        assertEquals("", UserProfile.searchByTime)
        assertEquals(listOf("Ana", "Bea", "Carl"), leaders())
    }

    @Test
    fun completeAndIncompleteFilterByStatus() {
        filter { it.txtComplete.performClick() }
        // Only Ana has every expected guest, so she alone is complete.
        assertEquals("complete_status=COMPLETE", UserProfile.searchByStatus)
        assertEquals(listOf("Ana"), leaders())
        filter { it.imgIncomplete.performClick() }
        // Incomplete covers both partial (Bea, 1/2) and empty (Carl, 0/1) bookings.
        assertEquals(listOf("Bea", "Carl"), leaders())
    }

    @Test
    fun backLeavesTheChoiceUnapplied() {
        filter { it.txtComplete.performClick() }
        // Upcoming and Incomplete are chosen and then abandoned, so the earlier Complete filter
        // must stay in force.
        filter(apply = false) { it.txtUpcoming.performClick(); it.txtIncomplete.performClick() }
        assertEquals("", UserProfile.searchByTime)
        assertEquals("complete_status=COMPLETE", UserProfile.searchByStatus)
        assertEquals(listOf("Ana"), leaders())
    }
}
