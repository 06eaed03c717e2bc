package com.zenrivio.app.OldVersionFiles

import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject

/**
 * On success, marks property and document data for reload and closes the screen.
 */
class AddPropertyOnCreate19Finish(private val addProperty: AddProperty) : Function2<JSONObject?, Boolean, Unit> {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
        if (requestSucceeded) {
            UserProfile.needPropertyReload = true
            UserProfile.needDocumentReload = true
            addProperty.hideLoadingDialog()
            addProperty.finish()
        }
    }
}
