/*
 * Defines an authenticated Volley POST whose body is the given JSON object and whose reply is
 * parsed as a JSON object. The header map is rebuilt each time Volley asks for it at dispatch, so
 * it picks up the current token and locale.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

class BiomatchIdentificationPostRequest(private val obj: JSONObject, url: String, listener: Response.Listener <  JSONObject >, errorListener: Response.ErrorListener): JsonObjectRequest( Method.POST, url, obj, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String>? {
        var headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/json; charset=utf-8"
        headers["Authorization"] = UserProfile.getToken()
        headers["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] =  Locale.getDefault().country
        }
        // Authorization is left out of the printed map so the token is not written to the log.
        println("Las headers son:${headers.filterKeys { it != "Authorization" }}")
        return headers
    }
}
