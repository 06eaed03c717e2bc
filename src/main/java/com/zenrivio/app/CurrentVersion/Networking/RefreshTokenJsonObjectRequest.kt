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
 * POST request that sends the stored token as Authorization along with the x-source marker and the
 * locale country.
 */
class RefreshTokenJsonObjectRequest(parameters: JSONObject, url: String?, listener: Response.Listener<JSONObject?>?, errorListener: Response.ErrorListener?) : JsonObjectRequest(Request.Method.POST, url, parameters, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): Map<String, String> {
        val headers: MutableMap<String, String> = HashMap()
        // Only the Authorization, x-source and Accept-Language headers are set here.
        headers["Authorization"] = UserProfile.getToken()
        headers["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] = Locale.getDefault().country
        }

        // The printed map leaves out Authorization, but the returned headers keep it.
        println("Las headers son:" + (headers - "Authorization"));

        return headers
    }
}
