/*
 * Fetches the purposes-of-stay list for one country and passes the resulting JSON array to a
 * completion callback. The class is itself a (JSONObject?, Boolean) function, so it can be passed
 * where that callback shape is expected, but invoke ignores both arguments. Each invoke enqueues
 * one new PurposesOfStayRequest on the queue from ChekinNewAPI.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONArray
import org.json.JSONObject

internal class PurposesOfStayFetcher(
    private val context: Activity,
    private val countryProvin: String,
    private val completion: (JSONArray?, Boolean) -> Unit
    ) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, success: Boolean) {
        // The shared request queue
        val queue = ChekinNewAPI.requestQueue(context)
        // With countryProvin "ES", the URL is APIUrl followed by "purposes-of-stay/?country=ES".
        val url = ChekinNewAPI.APIUrl + "purposes-of-stay/?country=$countryProvin"

        // Response listener
        val responseListener = Response.Listener<JSONArray> { response ->
            println("Respuesta del recuperar lista de doc types: $response")
            completion(response, true)
        }

        // Response errorListener
        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar lista de doc types: $error")
            // On any Volley error the callback gets (null, false), so callers check the flag
            // before touching the array.
            completion(null, false)
        }

        // Request a array response from the provided URL.
        val jsonArrayRequest = PurposesOfStayRequest(url, responseListener, errorListener)

        // Add the request to the RequestQueue.
        jsonArrayRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1.0f
        )
        // The policy above allows one attempt with a 60000 ms timeout and no retries, and with
        // caching off every invoke goes to the network.
        jsonArrayRequest.setShouldCache(false)
        queue.add(jsonArrayRequest)
    }
}
