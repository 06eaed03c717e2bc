/*
 * Turns a successful country response into CountrySearchModel items for AddGuest.showCountries; a
 * failed request is only logged, which leaves the nationality choice with an empty list.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import com.zenrivio.app.CurrentVersion.Models.CountrySearchModel

import org.json.JSONObject

/**
 * Reads the country list ({"results": [{id, name, ...}]}) into CountrySearchModel items.
 */
class CountriesCallback(private val addGuest: AddGuest) : (Any?, Boolean) -> Unit {
    override fun invoke(results: Any?, status: Boolean) {
        if (status) {
            // On success, results is assumed to be a JSONObject with a "results" array;
            // getJSONArray throws when the array is missing.
            val countries = (results as JSONObject).getJSONArray("results")
            val items = ArrayList<CountrySearchModel>()
            for (i in 0 until countries.length()) {
                val country = countries.getJSONObject(i)
                // The id is kept as an Int; AddGuest compares it as text with the stored
                // nationality.
                items.add(CountrySearchModel(country.getString("name"), country.getInt("id")))
            }
            addGuest.showCountries(items)
        } else {
            Log.e("ZenriVio", "Error retrieving countries")
        }
    }
}
