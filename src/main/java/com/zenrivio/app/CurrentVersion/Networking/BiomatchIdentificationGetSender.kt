/*
 * Fetches one identification record by document id. Invoking the sender builds the URL, wraps a
 * BiomatchIdentificationGetRequest around this class's handlers and queues it. Success passes the
 * response and true to completion; failure passes null and false.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.error.VolleyError
import org.json.JSONObject

internal class BiomatchIdentificationGetSender(private val context: Activity, private val documentId: String, private val completion: (JSONObject?, Boolean) -> Unit): (JSONObject?, Boolean) -> Unit {
    // The arguments are ignored; invoking only starts the request.
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For documentId "42" the URL is APIUrl followed by "biomatch/identification/42/".
        val url = ChekinNewAPI.APIUrl + "biomatch/identification/"+ documentId + "/"
        val request = BiomatchIdentificationGetRequest( url, Response.Listener { onSuccess(completion, it) },  Response.ErrorListener { onError(completion, it) })
        // The timeout is 60000 ms with zero retries, so there is one attempt and then the error
        // handler runs.
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        request.setShouldCache(false)
        requestQueue.add(request)
    }

    private fun onSuccess(completion: (JSONObject?, Boolean) -> Unit, response: JSONObject) {
        println("Success get biomatchIdentification : $response")
        completion(response, true)
    }

    private fun onError(completion: (JSONObject?, Boolean) -> Unit, error: VolleyError) {
        println("Error biomatchIdentification: $error")
        completion(null, false)
    }
}
