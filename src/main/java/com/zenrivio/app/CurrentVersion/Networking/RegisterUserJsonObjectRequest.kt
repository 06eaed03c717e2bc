package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * POST request for an unauthenticated call that declares a JSON content type and sends no token.
 */
class RegisterUserJsonObjectRequest(parameters: JSONObject?, url: String?, listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?) : JsonObjectRequest(Request.Method.POST, url, parameters, listener, errorListener) {
    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        // This Content-Type value has no charset, unlike the reset-password and token-bearing
        // requests.
        headers["Content-Type"] = "application/json"
        headers["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            // Accept-Language receives the default locale's country code, such as "ES".
            headers["Accept-Language"] = Locale.getDefault().country
        }

        // The whole map is logged because it holds no secret.
        println("Las headers son:" + headers);

        return headers
    }
}
