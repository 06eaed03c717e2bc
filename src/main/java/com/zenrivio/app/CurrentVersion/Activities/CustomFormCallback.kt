/*
 * Picks, from the custom forms the server returns, the first one whose housings list contains this
 * housing's id, builds Field objects from its fields, and hands the form to
 * AddGuest.showCustomForm. A failed request is logged, and when no form matches nothing is shown.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import com.zenrivio.app.CurrentVersion.NavigationMenu.CustomForm
import com.zenrivio.app.CurrentVersion.NavigationMenu.Field

import org.json.JSONArray
import org.json.JSONObject

/**
 * Reads the custom form whose housings include housingId into CustomForm and Field; no such form
 * leaves the screen without custom fields.
 */
class CustomFormCallback(private val addGuest: AddGuest, private val housingId: String) : (JSONArray?, Boolean) -> Unit {
    override fun invoke(results: JSONArray?, status: Boolean) {
        if (status && results != null) {
            for (i in 0 until results.length()) {
                val form = results.getJSONObject(i)
                val housings = ArrayList<String>()
                val housingsArray = form.getJSONArray("housings")
                for (h in 0 until housingsArray.length()) housings.add(housingsArray.getString(h))
                // Skips forms that do not list this housing.
                if (!housings.contains(housingId)) continue

                val fields = ArrayList<Field>()
                val fieldsArray = form.getJSONArray("fields")
                for (f in 0 until fieldsArray.length()) {
                    val json = fieldsArray.getJSONObject(f)
                    val field = Field()
                    field.id = json.getString("id")
                    field.name = json.getString("name")
                    // A missing type gives "", and missing flags give false.
                    field.type = json.optString("type")
                    field.is_custom = json.optBoolean("is_custom")
                    field.is_required = json.optBoolean("is_required")
                    field.is_leaders_field = json.optBoolean("is_leaders_field")
                    // Missing names or placeholders give empty maps, so showCustomForm falls back
                    // to the field's name and an empty hint.
                    field.names = texts(json.optJSONObject("names"))
                    field.placeholders = texts(json.optJSONObject("placeholders"))
                    fields.add(field)
                }
                // A missing "id_required" reads as false.
                addGuest.showCustomForm(CustomForm(form.getString("id"), form.optBoolean("id_required"), housings, fields))
                // Only the first matching form is used; later forms are never read.
                return
            }
        } else {
            Log.e("ZenriVio", "Error retrieving custom form")
        }
    }

    // {"en": "Car plate", "es": "Matricula"} keyed by language code
    private fun texts(json: JSONObject?): HashMap<String, String> {
        val map = HashMap<String, String>()
        // Each value is read with getString, so a value that cannot be read as a string throws.
        json?.keys()?.forEach { map[it] = json.getString(it) }
        return map
    }
}
