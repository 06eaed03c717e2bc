/*
 * Sends a bodiless GET whose reply is parsed as a JSON array. Each send rebuilds its headers from
 * UserProfile's current token and the default locale's country.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonArrayRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONArray
import java.util.Locale

class PurposesOfStayRequest(
    url: String?,
    listener: Response.Listener<JSONArray>?,
    errorListener: Response.ErrorListener?
) : JsonArrayRequest(Request.Method.GET, url, null, listener, errorListener) {

    override fun getHeaders(): MutableMap<String?, String?>? {
        val headers: MutableMap<String?, String?> = HashMap()
        headers["Content-Type"] = "application/json"
        headers["Authorization"] = UserProfile.token
        headers["x-source"] = "a"
        // For a default locale of es_ES this adds Accept-Language: ES, and a null country adds
        // nothing.
        Locale.getDefault().country?.let { headers["Accept-Language"] = it }
        // Print headers, leaving out the token
        println("Las headers son:" + (headers - "Authorization"))
        // The returned map still holds Authorization; only the logged copy lacks it.
        return headers
    }

}
