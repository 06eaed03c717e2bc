/*
 * Defines a Volley POST without an Authorization header that sends the given JSON parameters and
 * parses a JSON object reply. Its headers hold only the content type, the x-source value and the
 * locale's country, built when Volley dispatches.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import java.util.Locale
import org.json.JSONObject

class CheckExistingUserRequest(private val parameters: JSONObject, url: String, listener: Response.Listener < JSONObject >, errorListener: Response.ErrorListener): JsonObjectRequest(
    Method.POST, url,
    parameters, listener, errorListener) {

    @Throws( AuthFailureError::class )
    override fun getHeaders(): MutableMap<String, String> {
        var headers: MutableMap<String, String> = HashMap()
        headers["Content-Type"] = "application/json; charset=utf-8"
        headers["x-source"] = "a"
        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] =  Locale.getDefault().country
        }
        // With no token present, the full header map is printed.
        println("Las headers son:$headers")
        return headers
    }
}
