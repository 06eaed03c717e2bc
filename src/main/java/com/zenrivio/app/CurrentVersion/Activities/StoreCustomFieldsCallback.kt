/*
 * Receives the custom-fields reply. A failed request is only logged under the ZenriVio tag, and a
 * successful one reads custom_data when a body is present.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import org.json.JSONObject

object StoreCustomFieldsCallback : (JSONObject?, Boolean) -> Unit {
    override fun invoke(customDataObject: JSONObject?, status: Boolean) {
        if (status) {
            // Check if null
            if (customDataObject != null) {
                val resultsCustomData = customDataObject.optJSONObject("custom_data")
            }
        } else {
            Log.e("ZenriVio", "Error retrieving custom fields ")
        }
    }
}
