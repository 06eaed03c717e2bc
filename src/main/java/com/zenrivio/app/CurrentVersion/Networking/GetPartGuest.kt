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

/**
 * Fetches the police part of one guest; the reply carries the PDF's URL in part_file_permalink.
 * Completion gets the reply and true, or null and false on any error.
 */
internal class GetPartGuest(
    private val context: Context,
    private val idGuest: String,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For id "42" this is APIUrl + "guests/42/police-part/".
        val url = ChekinNewAPI.APIUrl + "guests/" + idGuest + "/police-part/"

        val getRequest = object : JsonObjectRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                println("Parte del huesped recuperado con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar el parte del huesped: $error")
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
        // 60 s timeout, no retry and no cache.
        getRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getRequest.setShouldCache(false)
        requestQueue.add(getRequest)
    }
}
