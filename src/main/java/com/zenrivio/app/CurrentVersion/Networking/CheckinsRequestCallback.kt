/*
 * Retrieves the reservations list from the mobi/reservations/ endpoint and returns it through
 * completion, with (null, false) on failure. Unlike the paged variant, it sends no query and does
 * not call the shared error handler.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import org.json.JSONArray
import org.json.JSONObject

internal class CheckinsRequestCallback(
    private val context: Activity,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val endpoint =
            ChekinNewAPI.APIUrl + "mobi/reservations/"
        val request = CheckinsJsonArrayRequest(endpoint, { response ->
            println("Respuesta de recuperar las reservas: $response")
            completion(response, true)
        }, { error ->
            println("Error al recuperar las reservas: $error")
            completion(null, false)
        })

        val socketTimeout = 60000 //60 seconds
        // One attempt only, with a timeout of 60000 ms, no retries and a backoff multiplier of 1.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)
        request.setRetryPolicy(policy)
        // Caching is off, so each call reads the current list from the network rather than a
        // stored response.
        request.setShouldCache(false)

        requestQueue.add(request)
    }
}
