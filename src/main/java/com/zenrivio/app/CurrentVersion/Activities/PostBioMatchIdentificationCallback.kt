package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

/**
 * Keeps the id of the document check just posted, then hands on to the person step.
 */
class PostBioMatchIdentificationCallback(
    private val addGuest: AddGuest,
    private val completion: () -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status && results != null) {
            addGuest.identificationId = results.getString("id")
            PostBioMatchIdentificationAction(addGuest, completion).invoke()
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
