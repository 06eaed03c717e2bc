/*
 * Submits the guest form. It shows the loader, builds guestParams, then branches on IS_EDIT_MODE:
 * edit updates the existing guest by its id, and add creates a new one. For a leader guest it also
 * sends a separate check-in update of default_leader_full_name, whose reply is discarded. The two
 * requests go out back to back without waiting on each other, and only the guest request's
 * callback closes the loader and reacts.
 */
package com.zenrivio.app.CurrentVersion.Activities

import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI

class SubmitGuestAction(private val addGuest: AddGuest) : () -> Unit {
    override fun invoke() {
        addGuest.showDialogLoading()
        // Called before guestParams is read by either request below.
        addGuest.generateParameters()

        // Edit mode needs guestInfo to hold "id", and bookingInfo must hold "id" for a leader;
        // JSONObject.getString throws JSONException when a key is missing.
        if (addGuest.IS_EDIT_MODE) {
            // EDIT MODE
            // EDIT LEADER GUEST DATA
            if (addGuest.isLeaderGuest()) {
                val params: HashMap<String, Any> = HashMap()
                // Built as name, one space, surname, so "Ana" and "Ruiz" give "Ana Ruiz".
                params["default_leader_full_name"] =
                        addGuest.nameEditText.text.toString() +
                                " " +
                                addGuest.surnameEditText.text.toString()
                ChekinNewAPI.updateChekin(
                        addGuest,
                        addGuest.bookingInfo.getString("id"),
                        params,
                        NoOpLeaderCallbackEdit
                )
            }

            // EDIT GUEST REGULAR
            ChekinNewAPI.updateGuestRegular(
                    addGuest,
                    addGuest.guestInfo.getString("id"),
                    addGuest.guestParams,
                    UpdateGuestRegularCallback(addGuest)
            )
        } else {
            // ADD MODE
            // UPDATE LEADER GUEST DATA
            if (addGuest.isLeaderGuest()) {
                // Same payload as in edit mode, but the reply goes to the add-mode no-op callback.
                val params: HashMap<String, Any> = HashMap()
                params["default_leader_full_name"] =
                        addGuest.nameEditText.text.toString() +
                                " " +
                                addGuest.surnameEditText.text.toString()
                ChekinNewAPI.updateChekin(
                        addGuest,
                        addGuest.bookingInfo.getString("id"),
                        params,
                        NoOpLeaderCallbackAdd
                )
            }

            // ADD GUEST REGULAR
            ChekinNewAPI.addGuestRegular(
                    addGuest,
                    addGuest.guestParams,
                    AddGuestRegularCallback(addGuest)
            )
        }
    }
}
