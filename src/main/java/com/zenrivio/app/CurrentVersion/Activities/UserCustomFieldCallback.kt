package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import org.json.JSONObject

/**
 * Fills the custom inputs with the values stored for the edited guest; a guest without stored
 * values (a failed request) keeps them empty.
 */
class UserCustomFieldCallback(private val addGuest: AddGuest) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(results: JSONObject?, status: Boolean) {
        if (status && results != null) {
            addGuest.showCustomValues(results.getJSONObject("custom_data"))
        } else {
            Log.e("ZenriVio", "No custom values for this guest")
        }
    }
}
