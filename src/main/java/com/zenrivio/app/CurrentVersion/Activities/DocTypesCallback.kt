/*
 * Turns a successful document-type response into SearchModel items for AddGuest.showDocTypes; a
 * failure is only logged, and the previous list stays.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.util.Log

import com.zenrivio.app.CurrentVersion.Models.SearchModel

import org.json.JSONArray

/**
 * Reads the document types allowed for the housing's country and the guest's nationality.
 */
class DocTypesCallback(private val addGuest: AddGuest) : (JSONArray?, Boolean) -> Unit {
    override fun invoke(results: JSONArray?, status: Boolean) {
        if (status && results != null) {
            val items = ArrayList<SearchModel>()
            for (i in 0 until results.length()) {
                val docType = results.getJSONObject(i)
                // Ids are kept as strings, as they are stored and compared with the guest's
                // "document_type".
                items.add(SearchModel(docType.getString("name"), docType.getString("id")))
            }
            addGuest.showDocTypes(items)
        } else {
            Log.e("ZenriVio", "Error retrieving document types")
        }
    }
}
