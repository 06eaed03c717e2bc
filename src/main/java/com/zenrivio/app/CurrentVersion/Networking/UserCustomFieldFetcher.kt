/*
 * Fetches one guest's custom form values as a JSON object and passes them to a completion
 * callback. The class is a (JSONObject?, Boolean) function whose invoke ignores its arguments, so
 * it can be passed as a callback of that shape. Each invoke queues one UserCustomFieldRequest on
 * the shared queue from ChekinNewAPI.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONObject

internal class UserCustomFieldFetcher (
    private val context: Activity,
    private val userId: String,
    private val completion: (JSONObject?, Boolean) -> Unit
    ) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, success: Boolean) {
        // The shared request queue
        val queue = ChekinNewAPI.requestQueue(context)
        // For userId "7", the URL is APIUrl followed by "guest-custom-form/custom-values/7/".
        val url = ChekinNewAPI.APIUrl + "guest-custom-form/custom-values/" + userId + "/"

        // Response listener
        val responseListener = Response.Listener<JSONObject> { response ->
            println("Propiedades recuperadas con exito: $response")
            completion(response, true)
        }

        // Response errorListener
        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar las propiedades: $error")
            // Any error yields (null, false), so the caller must check the flag before reading the
            // object.
            completion(null, false)
        }

        // Request an object response from the provided URL.
        val jsonObjectRequest = UserCustomFieldRequest(url, responseListener, errorListener)

        // Add the request to the RequestQueue.
        jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1.0f
        )
        // Volley makes one attempt with a 60000 ms timeout and no retries; with caching off, each
        // call sends a new request.
        jsonObjectRequest.setShouldCache(false)
        queue.add(jsonObjectRequest)
    }
}
