/*
 * Subclasses Volley's JsonObjectRequest only to add headers, which Volley reads when it sends the
 * request, so a token set later in UserProfile still applies.
 */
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
 * Authenticated POST of the plan and the number of houses as the JSON body.
 */
class CreateSuscriptionJsonObjectRequest(parameters: JSONObject?, url: String?, listener: Response.Listener<JSONObject>?, errorListener: Response.ErrorListener?) : JsonObjectRequest(Request.Method.POST, url, parameters, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/json; charset=utf-8"
        // The token is sent as stored in UserProfile, prefix included, with no scheme added here.
        headers["Authorization"] = UserProfile.getToken()
        headers["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            // Sends the country code, e.g. "US" for en_US, not a language tag; a locale without a
            // country gives an empty header.
            headers["Accept-Language"] = Locale.getDefault().country
        }

        // Authorization is left out of the log line only.
        println("Las headers son:" + (headers - "Authorization"));

        return headers
    }
}
