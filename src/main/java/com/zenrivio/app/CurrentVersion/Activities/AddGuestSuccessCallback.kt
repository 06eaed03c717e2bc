/*
 * Handles the reply to AddGuestAction's request. On success it tracks guest_registered, merges the
 * reply into the local booking, flags a reload, shows success and stores custom fields; on failure
 * it shows error 1000.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import com.zenrivio.app.CurrentVersion.Helpers.UserProfile

import io.refiner.Refiner

import org.json.JSONObject

class AddGuestSuccessCallback(private val addGuest: AddGuest) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status) {
            // HUESPED AÑADIDO CON EXITO
            Log.e("Refiner", "track event guest_registered")
            Refiner.trackEvent("guest_registered")
            addGuest.updateLocalBooking(results as JSONObject, true)
            println("HUESPED AÑADIDO CON EXITO")
            UserProfile.needBookingReload = true

            addGuest.hideLoadingDialog()
            // Passes true here, while the add-mode submit callback passes false and also updates
            // the leader name.
            addGuest.showDialogSuccess(true)
            addGuest.storeCustomFields(results)
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
