/*
 * Handles the reply to the edit-mode guest update. On success it caches the leader name, merges
 * the reply into the local booking with false, flags the list and details for reload, stores
 * custom fields and closes; on failure it shows error 1000 and stays open.
 */
package com.zenrivio.app.CurrentVersion.Activities

import com.zenrivio.app.CurrentVersion.Helpers.UserProfile

import org.json.JSONObject

class UpdateGuestRegularCallback(private val addGuest: AddGuest) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status) {
            // Update local default_leader_full_name if leader guest
            if (addGuest.isLeaderGuest()) {
                addGuest.bookingInfo.put(
                        "default_leader_full_name",
                        addGuest.nameEditText.text.toString() + " " + addGuest.surnameEditText.text.toString()
                )
            }
            // Update local Booking
            addGuest.updateLocalBooking(results as JSONObject, false)
            UserProfile.needBookingReload = true
            UserProfile.needBookingDetailsReload = true
            // Records which booking's details need reloading, paired with the flag above.
            UserProfile.bookingDetailsUpdatedID = addGuest.idBooking

            addGuest.storeCustomFields(results)
            addGuest.hideLoadingDialog()
            addGuest.finish()
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
