package com.zenrivio.app.CurrentVersion.Activities

import android.widget.Toast
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.R
import org.json.JSONObject

/**
 * On success the bookings list is marked for reload and the screen closes; a failure is shown and
 * the screen stays.
 */
class EditChekinSaveCallback(private val editChekin: EditChekin) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
        if (requestSucceeded) {
            UserProfile.needBookingReload = true
            editChekin.finish()
        } else {
            Toast.makeText(editChekin, R.string.edit_chekin_error, Toast.LENGTH_LONG).show()
        }
    }
}
