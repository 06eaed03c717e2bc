/*
 * Volley POST request that sends a JSON body without any Authorization header.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

class LoginUserJsonObjectRequest(parameters: JSONObject, params: HashMap<String, String>, url: String, listener: Response.Listener<JSONObject?>, errorListener: Response.ErrorListener) : JsonObjectRequest(Request.Method.POST, url, parameters, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        headers["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] = Locale.getDefault().country
        }

        // The whole map is printed because it carries no token.
        println("Las headers son:" + headers);

        return headers
    }
}
