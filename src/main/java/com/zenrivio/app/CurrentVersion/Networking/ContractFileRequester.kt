/*
 * Fetches the contract documents for one housing sample with a single GET and hands the JSON array
 * to completion. The instance is itself a (JSONObject?, Boolean) callback, so it can be passed
 * wherever one is expected; both arguments are ignored and only the stored context, houseId and
 * completion are used.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONArray
import org.json.JSONObject

internal class ContractFileRequester(
    private val context: Context,
    private val houseId: String,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "documents/contracts/?housing_sample_id=" + houseId

        val listener = Response.Listener<JSONArray?> { response ->
            println("Respuesta del recuperar lista de doc types: $response")
            completion(response, true)
        }

        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar lista de doc types: $error")
            completion(null, false)
        }

        val request = ContractfileJsonArrayRequest(url, listener, errorListener)

        // One attempt with a 60-second timeout: zero retries and a backoff multiplier of 1.
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        request.setShouldCache(false)
        requestQueue.add(request)
    }
}
