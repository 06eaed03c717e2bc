/*
 * Handles the result of saving an edited property. On success it flags property data for reload,
 * drops the EDIT_PROPERTY extra, hides the loading dialog and opens the navigation screen on tab
 * 1. If police data was edited and a guest ID is set, it also asks the server to retrigger that
 * one guest and ignores the reply.
 */
package com.zenrivio.app.OldVersionFiles

import android.content.Intent
import android.widget.Toast
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.CurrentVersion.NavigationMenu.NavigationAcitivity
import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI
import com.zenrivio.app.R
import org.json.JSONObject

class SavePropertyRetriggerCallback(private val addProperty: AddProperty) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
        // On failure the loading dialog is hidden and the error shown, so the user can try again.
        if (requestSucceeded){
            UserProfile.needPropertyReload = true
            addProperty.intent.removeExtra("EDIT_PROPERTY")
            addProperty.hideLoadingDialog()
            val intent = Intent(addProperty, NavigationAcitivity::class.java)
            intent.putExtra("selectedTab", 1)
            addProperty.startActivity(intent)
            if(addProperty.policeEdited) {
                var listGuestReguest = ArrayList<Int>()
                // A blank ID skips the retrigger, and a non-numeric one makes toInt throw
                // NumberFormatException.
                if(addProperty.guestID != null && !addProperty.guestID!!.isNullOrBlank()) {
                    listGuestReguest.add(addProperty.guestID!!.toInt())
                    ChekinNewAPI.retriggerGuests(addProperty, listGuestReguest, NoOpRetriggerCallback)
                }
            }
        } else {
            addProperty.hideLoadingDialog()
            Toast.makeText(addProperty, R.string.request_failed, Toast.LENGTH_LONG).show()
        }
    }
}
