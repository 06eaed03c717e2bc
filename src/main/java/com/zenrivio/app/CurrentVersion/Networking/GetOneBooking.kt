/*
 * Builds a GET for one reservation by id, with the same headers as the other calls, and sends it
 * once through the queue from ChekinNewAPI. Unlike the Spanish hostelry-codes call, an error
 * reply's body is never passed on, so callers only learn that the request failed.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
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
 * Fetches one reservation. Completion gets the reservation and true, or null and false on any
 * error. The invoke arguments are ignored.
 */
internal class GetOneBooking(
    private val context: Activity,
    private val idBooking: String,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For id "42" this is APIUrl + "reservations/42/".
        val url = ChekinNewAPI.APIUrl + "reservations/" + idBooking + "/"

        // The null body means the GET carries no JSON. A reply that is not a JSON object goes to
        // the error listener rather than the success one.
        val getRequest = object : JsonObjectRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                println("Reserva recuperada con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar la reserva: $error")
                // Every failure ends here, whether no connection, a timeout, an HTTP error status
                // or a body that does not parse.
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
        // With 0 retries the server is asked once, and after 60 s the request falls into the error
        // listener.
        getRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getRequest.setShouldCache(false)
        requestQueue.add(getRequest)
    }
}
