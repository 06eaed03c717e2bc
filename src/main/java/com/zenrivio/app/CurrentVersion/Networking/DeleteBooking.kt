package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.StringRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * Sends a DELETE for one reservation. There is no completion: the reply (empty on success) and any error
 * are only logged. The invoke arguments are ignored.
 */
internal class DeleteBooking(
    private val context: Activity,
    private val idBooking: String
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For id "42" this is APIUrl + "reservations/42/".
        val url = ChekinNewAPI.APIUrl + "reservations/" + idBooking + "/"

        val deleteRequest = object : StringRequest(
            Request.Method.DELETE, url,
            Response.Listener { response ->
                println("Reserva borrada con exito: $response")
            },
            Response.ErrorListener { error ->
                println("Error al borrar la reserva: $error")
                ChekinNewAPI.onErrorResponse(error)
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
        // One attempt of up to 60 s: a DELETE is never sent twice.
        deleteRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        deleteRequest.setShouldCache(false)
        requestQueue.add(deleteRequest)
    }
}
