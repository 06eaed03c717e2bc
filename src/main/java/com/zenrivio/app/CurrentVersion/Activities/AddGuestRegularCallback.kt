/*
 * Handles the reply to SubmitGuestAction's add-mode guest request. On success it tracks
 * guest_registered, flags the booking list for reload, caches the leader name, merges the reply
 * into the local booking and shows success; on failure it shows error 1000.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import com.zenrivio.app.CurrentVersion.Helpers.UserProfile

import io.refiner.Refiner

import org.json.JSONObject

class AddGuestRegularCallback(private val addGuest: AddGuest) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status) {
            // HUESPED AÑADIDO CON EXITO
            Log.e("Refiner", "track event guest_registered")
            Refiner.trackEvent("guest_registered")
            println("HUESPED AÑADIDO CON EXITO")
            UserProfile.needBookingReload = true

            if (addGuest.isLeaderGuest()) {
                // Mirrors the value SubmitGuestAction sent to the server: name, one space,
                // surname, so "Ana" and "Ruiz" give "Ana Ruiz".
                addGuest.bookingInfo.put(
                    "default_leader_full_name",
                    addGuest.nameEditText.text.toString() + " " + addGuest.surnameEditText.text.toString()
                )
            }

            addGuest.updateLocalBooking(results as JSONObject, true)
            addGuest.storeCustomFields(results)
            addGuest.hideLoadingDialog()
            addGuest.showDialogSuccess(false)
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
