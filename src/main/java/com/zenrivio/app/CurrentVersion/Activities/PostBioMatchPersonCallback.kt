package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

/**
 * Keeps the id of the selfie check just posted and starts polling it from attempt 1.
 */
class PostBioMatchPersonCallback(
    private val addGuest: AddGuest,
    private val completion: () -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status && results != null) {
            addGuest.personId = results.getString("id")
            addGuest.performGetBioMatchPerson(addGuest.personId, 1, PostBioMatchPersonAction(addGuest, completion))
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
