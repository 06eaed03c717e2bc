/*
 * Polls one biometric comparison. A reply with status "COM" runs completion, any other status asks
 * AddGuest for the same compareId again with the attempt raised by one, and a failed request shows
 * error 1000.
 */
package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

class GetBioMatchCompareCallback(
    private val completion: () -> Unit,
    private val attemptNumber: Int,
    private val addGuest: AddGuest,
    private val compareId: String
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status) {
            // A null body or missing status becomes "", which counts as not complete.
            val currentIdmcStatus = results?.optString("status", "") ?: ""

            if (currentIdmcStatus == "COM") {
                completion.invoke()
            } else {
                // Attempt 10 still polls again with 11; only a non-complete reply at 11 or higher
                // stops with error 1001.
                if (attemptNumber > 10) {
                    addGuest.hideLoadingDialog()
                    addGuest.showErrorMessage(1001, results)
                    return
                }
                // Poll again until the comparison is complete
                addGuest.performGetBioMatchCompare(compareId, attemptNumber + 1, completion)
            }
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
