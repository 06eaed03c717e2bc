/*
 * Builds the PATCH request for reservation updates, carrying the JSON body with auth, source and
 * locale headers.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.Locale

class UpdateChekinRequest(
    val parameters: JSONObject,
    url: String,
    listener: Response.Listener<JSONObject>,
    errorListener: Response.ErrorListener
) : JsonObjectRequest(Request.Method.PATCH, url, parameters, listener, errorListener) {

    // Añadimos los headers a la petición
    override fun getHeaders(): MutableMap<String, String> {
        val headers = HashMap<String, String>()
        // Unlike the housing request, this Content-Type names the UTF-8 charset.
        headers.put("Content-Type", "application/json; charset=utf-8")
        headers.put("Authorization", UserProfile.token)
        headers.put("x-source", "a")

        // Only the default locale's country code is sent as Accept-Language, e.g. "FR" for fr_FR.
        if (Locale.getDefault().country != null) {
            val countryCode = Locale.getDefault().country
            headers.put("Accept-Language", countryCode)
        }

        // The minus copy hides the token from the log, and the returned map keeps it.
        println("Las headers son:" + (headers - "Authorization"))
        return headers
    }
}
