/*
 * Fetches one person record by id. Invoking the sender queues a BiomatchPersonGetRequest with a
 * single 60-second attempt and routes the outcome into completion: the response with true on
 * success, or null with false on any error.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.error.VolleyError
import org.json.JSONObject

internal class BiomatchPersonGetSender(private val context: Activity, private val personId: String, private val completion: (JSONObject?, Boolean) -> Unit): (JSONObject?, Boolean) -> Unit {
    // The arguments are ignored; invoking only starts the request.
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For personId "7" the URL is APIUrl followed by "biomatch/person/7/". The trailing slash
        // comes after the id.
        val url = ChekinNewAPI.APIUrl + "biomatch/person/"+ personId + "/"
        val request = BiomatchPersonGetRequest(url, Response.Listener { onSuccess(completion, it) },  Response.ErrorListener { onError(completion, it) })
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        // Caching is off, so each lookup goes to the server rather than to Volley's response
        // cache.
        request.setShouldCache(false)
        requestQueue.add(request)
    }

    private fun onSuccess(completion: (JSONObject?, Boolean) -> Unit, response: JSONObject) {
        println("Success get biomatchPerson : $response")
        completion(response, true)
    }

    private fun onError(completion: (JSONObject?, Boolean) -> Unit, error: VolleyError) {
        println("Error biomatchPerson: $error")
        completion(null, false)
    }
}
