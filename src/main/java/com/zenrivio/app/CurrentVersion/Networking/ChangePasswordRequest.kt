/*
 * Defines a Volley PUT that sends the given JSON parameters and parses a JSON object reply. Unlike
 * the biomatch requests, its headers carry an Api-Key entry instead of the user token.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import java.util.Locale
import org.json.JSONObject

class ChangePasswordRequest(private val parameters: JSONObject, url: String, listener: Response.Listener < JSONObject >, errorListener: Response.ErrorListener): JsonObjectRequest(Method.PUT, url,
    parameters, listener, errorListener) {

    @Throws( AuthFailureError::class )
    override fun getHeaders(): MutableMap<String, String> {
        var headers : MutableMap<String, String> = HashMap()
        headers["Api-Key"] = ChekinNewAPI.APIUrl
        headers["Content-Type"] = "application/json"
        headers["x-source"] = "a"
        if (Locale.getDefault().country != null) {
            headers["Accept-Language"] =  Locale.getDefault().country
        }
        // The whole map is printed, the Api-Key entry included.
        println("Las headers son:$headers")
        return headers
    }
}
