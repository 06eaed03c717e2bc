/*
 * Sends the plain add-guest request. It shows the loader and builds guestParams, then posts them,
 * and AddGuestSuccessCallback handles the reply.
 */
package com.zenrivio.app.CurrentVersion.Activities

import com.zenrivio.app.CurrentVersion.Networking.ChekinNewAPI

class AddGuestAction(private val addGuest: AddGuest) : () -> Unit {
    override fun invoke() {
        addGuest.showDialogLoading()
        // Must run before the request below, which reads guestParams.
        addGuest.generateParameters()

        ChekinNewAPI.addGuestRegular(
            addGuest,
            addGuest.guestParams,
            AddGuestSuccessCallback(addGuest)
        )
    }
}
