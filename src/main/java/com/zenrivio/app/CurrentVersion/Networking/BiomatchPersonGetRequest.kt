/*
 * Defines an authenticated Volley GET for a person record that expects a JSON object reply.
 * Headers are assembled when Volley dispatches, so the token and the locale's country are current
 * at send time.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

class BiomatchPersonGetRequest(url: String, listener: Response.Listener < JSONObject >, errorListener: Response.ErrorListener): JsonObjectRequest( Method.GET, url, null, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        var headers:MutableMap<String, String> = HashMap()
        headers["Authorization"] = UserProfile.getToken()
        headers["x-source"] = "a"
        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] = Locale.getDefault().country
        }
        // The Authorization entry is dropped from the printed copy so the token stays out of the
        // log.
        println("Las headers son:${headers.filterKeys { it != "Authorization" }}")
        return headers
    }
}
