package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * POST request carrying the current token plus a JSON content type, the x-source marker and the
 * locale country.
 */
class RetriggerGuestsJsonObjectRequest(parameters: JSONObject?, url: String?, listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?) : JsonObjectRequest(Request.Method.POST, url, parameters, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/json"
        // The token is read from UserProfile each time Volley builds the headers.
        headers["Authorization"] = UserProfile.getToken()
        headers["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] = Locale.getDefault().country
        }

        // Removing Authorization from a copy keeps the token out of the log while the request
        // still sends it.
        println("Las headers son:" + (headers - "Authorization"));

        return headers
    }
}
