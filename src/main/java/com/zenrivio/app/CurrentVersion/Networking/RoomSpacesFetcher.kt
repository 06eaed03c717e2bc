/*
 * Loads one housing from the API, expecting a JSON array, and reports it through a completion
 * callback. The class is a (JSONObject?, Boolean) function that ignores both arguments, so it can
 * be passed as a callback of that shape. Each invoke queues one RoomSpacesRequest on
 * ChekinNewAPI's shared queue.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONArray
import org.json.JSONObject

internal class RoomSpacesFetcher(
    private val context: Context,
    private val houseId: String,
    private val completion: (JSONArray?, Boolean) -> Unit
    ) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, success: Boolean) {
        // The shared request queue
        val queue = ChekinNewAPI.requestQueue(context)
        // With houseId "42", the URL is APIUrl followed by "housings/42", with no trailing slash
        // or query string.
        val url = ChekinNewAPI.APIUrl + "housings/$houseId"

        // Response listener
        val responseListener = Response.Listener<JSONArray> { response ->
            println("Respuesta del recuperar lista de doc types: $response")
            completion(response, true)
        }

        // Response errorListener
        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar lista de doc types: $error")
            // Every error path gives the caller (null, false), never a partial array.
            completion(null, false)
        }

        // Request a array response from the provided URL.
        val jsonArrayRequest = RoomSpacesRequest(url, responseListener, errorListener)

        // Add the request to the RequestQueue.
        jsonArrayRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1.0f
        )
        // Volley makes one attempt with a 60000 ms timeout and does not retry; with caching off,
        // no earlier response is reused.
        jsonArrayRequest.setShouldCache(false)
        queue.add(jsonArrayRequest)
    }
}
