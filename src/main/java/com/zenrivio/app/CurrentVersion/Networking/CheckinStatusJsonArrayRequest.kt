/*
 * Volley GET request expecting a JSON array, whose headers carry the stored user token as
 * Authorization, a fixed x-source value and the default locale's country as Accept-Language.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.request.JsonArrayRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONArray
import java.util.Locale

class CheckinStatusJsonArrayRequest(
    url: String?,
    listener: Response.Listener<JSONArray?>?,
    errorListener: Response.ErrorListener?
) :
    JsonArrayRequest(Method.GET, url, null, listener, errorListener) {
    override fun getHeaders(): Map<String, String> {
        var params = HashMap<String, String>()
        params["Api-Key"] = ChekinNewAPI.APIUrl
        params["Content-Type"] = "application/json"
        params["Authorization"] = UserProfile.token
        params["x-source"] = "a"

        if (Locale.getDefault().country != null) {
            params["Accept-Language"] = Locale.getDefault().country
        }

        // Subtracting the Authorization key yields a copy without the token, so the log omits it
        // while the returned map still sends it.
        println("Las headers son:${params - "Authorization"}")

        return params
    }
}
