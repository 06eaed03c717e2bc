/*
 * Requests the location list with one authenticated GET and passes the raw result to completion.
 * Invoking the instance ignores both arguments; it builds the request, adds headers through an
 * overridden getHeaders, sets a one-shot retry policy and queues it. Completion is typed Any
 * because it gets the JSONObject on success and the Volley error object on failure, paired with
 * true or false.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

internal class CountriesRequester(
    private val context: Context,
    private val completion: (Any, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "locations/?country"

        val getCountries = object : JsonObjectRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar las localizaciones: $error")
                completion(error, false)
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
        // 60-second timeout and zero retries, so a failure reaches completion after one attempt.
        getCountries.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getCountries.setShouldCache(false)
        requestQueue.add(getCountries)
    }
}
