/*
 * Polls one biometric person record the same way as the comparison poll. Status "COM" runs
 * completion, any other status re-requests the same personId with the attempt raised by one, and a
 * failed request hides the loader and shows error 1000.
 */
package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

class GetBioMatchPersonCallback(
    private val completion: () -> Unit,
    private val attemptNumber: Int,
    private val addGuest: AddGuest,
    private val personId: String
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status) {
            // A null body or absent status yields "", treated as not complete and polled again.
            val currentIdmpStatus = results?.optString("status", "") ?: ""

            if (currentIdmpStatus == "COM") {
                completion.invoke()
            } else {
                // A non-complete reply at attempt 10 still retries with 11; from 11 upward it
                // gives up with error 1001.
                if (attemptNumber > 10) {
                    // Hide loading + show error
                    addGuest.hideLoadingDialog()
                    addGuest.showErrorMessage(1001, results)
                } else {
                    // Try again
                    addGuest.performGetBioMatchPerson(
                        personId,
                        attemptNumber + 1,
                        completion
                    )
                }
            }
        } else {
            // Hide loading + show error
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
