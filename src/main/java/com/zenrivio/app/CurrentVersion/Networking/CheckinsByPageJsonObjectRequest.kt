/*
 * Volley GET request whose response is a single JSON object, used for paged reservation results.
 * Its headers match the array requests except that no Api-Key entry is added.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.Locale

class CheckinsByPageJsonObjectRequest(
    url: String?,
    listener: Response.Listener<JSONObject?>?,
    errorListener: Response.ErrorListener?
) :
    JsonObjectRequest(Method.GET, url, null, listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        var params = HashMap<String, String>()
        params["Content-Type"] = "application/json"
        params["Authorization"] = UserProfile.token
        params["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            params["Accept-Language"] = Locale.getDefault().country
        }

        // Logs the headers with the token left out of the printed copy.
        println("Las headers son:${params - "Authorization"}")

        return params
    }
}
