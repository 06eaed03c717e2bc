/*
 * Fetches one page of reservations as a JSON object from APIUrl plus a caller-built path and
 * query, and passes it to completion. The page value only labels the log lines, so the caller must
 * already encode the page in parametersURL. On error, completion gets (null, false) before
 * ChekinNewAPI.onErrorResponse handles the error.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import org.json.JSONObject

internal class CheckinsByPageRequestCallback(
    private val context: Activity,
    private val parametersURL: String,
    private val page: Int,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val apiEndpoint = ChekinNewAPI.APIUrl + parametersURL
        val request =
            CheckinsByPageJsonObjectRequest(apiEndpoint, { response ->
                // Obtenemos el response en un JSONObject
                println("Respuesta de recuperar las reservas en pagina ${page}: $response")
                completion(response, true)
            }, { error ->
                println("Error al recuperar las reservas en pagina ${page}: $error")
                completion(null, false)
                // This runs after completion, so the caller's callback has already seen the
                // failure when the shared error handling starts.
                ChekinNewAPI.onErrorResponse(error)
            })

        val socketTimeout = 60000 //60 seconds
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)
        request.setRetryPolicy(policy)
        request.setShouldCache(false)

        requestQueue.add(request)
    }
}
