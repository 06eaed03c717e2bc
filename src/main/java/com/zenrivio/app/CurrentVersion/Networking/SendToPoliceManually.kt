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
 * POSTs, with no body, the order to send every guest of one reservation to the police.
 * Completion gets the reply and true; on an error reply its JSON body and false, otherwise null
 * and false.
 */
internal class SendToPoliceManually(
    private val context: Activity,
    private val idChekin: String,
    private val completion: (Any?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For id "42" this is APIUrl + "reservations/42/send-to-police/".
        val url = ChekinNewAPI.APIUrl + "reservations/" + idChekin + "/send-to-police/"

        val postRequest = object : JsonObjectRequest(
            Request.Method.POST, url, null,
            Response.Listener { response ->
                println("Reserva enviada a la policia con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al enviar la reserva a la policia: $error")
                // No reply (e.g. a timeout) or a body that is not JSON ends in (null, false).
                try {
                    completion(JSONObject(String(error.networkResponse.data, Charsets.UTF_8)), false)
                } catch (ex: Exception) {
                    completion(null, false)
                }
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
        // One attempt of up to 60 s, so the guests are never sent twice by a retry.
        postRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        postRequest.setShouldCache(false)
        requestQueue.add(postRequest)
    }
}
