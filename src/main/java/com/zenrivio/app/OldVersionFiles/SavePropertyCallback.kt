package com.zenrivio.app.OldVersionFiles

import android.widget.Toast
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.R
import org.json.JSONObject

/**
 * On success, marks property and document data for reload and closes the screen; on failure,
 * hides the loading dialog and tells the user.
 */
class SavePropertyCallback(private val addProperty: AddProperty) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
        if (requestSucceeded) {
            UserProfile.needPropertyReload = true
            UserProfile.needDocumentReload = true
            addProperty.hideLoadingDialog()
            addProperty.finish()
        } else {
            addProperty.hideLoadingDialog()
            Toast.makeText(addProperty, R.string.request_failed, Toast.LENGTH_LONG).show()
        }
    }
}
