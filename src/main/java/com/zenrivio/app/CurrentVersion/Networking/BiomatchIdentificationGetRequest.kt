/*
 * Defines an authenticated Volley GET that expects a JSON object response. Volley calls getHeaders
 * when it dispatches the request, so the token and locale are read at send time rather than when
 * the request is built.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

class BiomatchIdentificationGetRequest(url: String, listener: Response.Listener < JSONObject >, errorListener: Response.ErrorListener): JsonObjectRequest( Method.GET, url, null, listener, errorListener) {

    @Throws(AuthFailureError::class)
    override fun getHeaders(): MutableMap<String, String> {
        var headers:MutableMap<String, String> = HashMap()
        headers["Authorization"] = UserProfile.getToken()
        headers["x-source"] = "a"
        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] = Locale.getDefault().country
        }
        // Authorization is filtered out before printing, which keeps the token out of the log.
        println("Las headers son:${headers.filterKeys { it != "Authorization" }}")
        return headers
    }
}
