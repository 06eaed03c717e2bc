/*
 * Turns the purposes-of-stay reply into SearchModel items, with the name as label and the id as
 * value, and hands them to AddGuest.showPurposesOfStay; a failure only logs.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import com.zenrivio.app.CurrentVersion.Models.SearchModel

import org.json.JSONArray

/**
 * Reads the purposes of stay of the housing's country.
 */
class PurposesOfStayCallback(private val addGuest: AddGuest) : (JSONArray?, Boolean) -> Unit {
    override fun invoke(results: JSONArray?, status: Boolean) {
        if (status && results != null) {
            val items = ArrayList<SearchModel>()
            for (i in 0 until results.length()) {
                val purpose = results.getJSONObject(i)
                // getString throws JSONException if any entry lacks name or id, which aborts the
                // whole list.
                items.add(SearchModel(purpose.getString("name"), purpose.getString("id")))
            }
            addGuest.showPurposesOfStay(items)
        } else {
            Log.e("ZenriVio", "Error retrieving purposes of stay")
        }
    }
}
