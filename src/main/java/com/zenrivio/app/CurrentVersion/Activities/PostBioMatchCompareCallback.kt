/*
 * Continues the bio-match flow once the comparison is posted: a successful reply's id is polled
 * from attempt 1, and anything else closes the loading dialog and shows error 1000.
 */
package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

/**
 * Starts polling the comparison just posted from attempt 1.
 */
class PostBioMatchCompareCallback(
    private val addGuest: AddGuest,
    private val completion: () -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status && results != null) {
            addGuest.performGetBioMatchCompare(results.getString("id"), 1, PostBioMatchCompareAction(addGuest, completion))
        } else {
            addGuest.hideLoadingDialog()
            addGuest.showErrorMessage(1000, results)
        }
    }
}
