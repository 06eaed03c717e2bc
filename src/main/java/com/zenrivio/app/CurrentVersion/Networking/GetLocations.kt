package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonArrayRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * Fetches the divisions of one country at one level. Completion gets the JSON array and true, or
 * null and false on any error. The invoke arguments are ignored.
 */
internal class GetLocations(
    private val context: Context,
    private val countryID: String,
    private val levelDiv: String,
    private val completion: (Any?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // Both values go into the query string as given, e.g. country=ES&division_level=1.
        val url = ChekinNewAPI.APIUrl + "locations/?country=$countryID&division_level=$levelDiv"

        val getLocations = object : JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                println("Localizaciones recuperadas con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar las localizaciones: $error")
                completion(null, false)
            }) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/json"
                params["Authorization"] = UserProfile.getToken()
                params["x-source"] = "a"
                if (Locale.getDefault().country != null) {
                    val locale = Locale.getDefault().country
                    params["Accept-Language"] = locale
                }
                // The auth token is left out of the log
                println("Las headers son:${params - "Authorization"}")
                return params
            }
        }
        // 60 s timeout with zero retries. Caching is off, so every call reaches the server.
        getLocations.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getLocations.setShouldCache(false)
        requestQueue.add(getLocations)
    }
}
