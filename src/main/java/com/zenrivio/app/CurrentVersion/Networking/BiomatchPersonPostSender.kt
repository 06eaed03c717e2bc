/*
 * Creates a person from a parameter map. Invoking the sender turns params into a JSON body, queues
 * a BiomatchPersonPostRequest for one 60-second attempt, and reports through completion. Success
 * yields the response and true. Failure yields false, with the error body parsed as JSON when
 * possible.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.error.VolleyError
import com.android.volley.request.JsonObjectRequest
import org.json.JSONObject

internal class BiomatchPersonPostSender(private val params: HashMap<String, Any>, private val context: Activity, private val completion: (JSONObject?, Boolean) -> Unit): (JSONObject?, Boolean) -> Unit {
    // The arguments are ignored; invoking only starts the request.
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val obj = JSONObject(params)
        println("Los parametros de biomatchIdentification son:$params")
        val queue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "biomatch/person/"
        val request: JsonObjectRequest = BiomatchPersonPostRequest(obj, url, Response.Listener { onSuccess(completion, it) },  Response.ErrorListener { onError(completion, it) })
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        queue.add(request)
    }

    private fun onSuccess(completion: (JSONObject?, Boolean) -> Unit, response: JSONObject) {
        println("Huesped añadido con exito: $response")
        completion(response, true)
    }

    private fun onError(completion: (JSONObject?, Boolean) -> Unit, error: VolleyError) {
        ChekinNewAPI.onErrorResponse(error)
        try {
            // Volley errors without a networkResponse, such as a timeout, and bodies that are not
            // JSON both throw into the catch, giving null. A 400 with body {"detail":"bad"}
            // arrives as that object with false.
            completion(JSONObject(error.networkResponse.data.toString(Charsets.UTF_8)),false)
        } catch (error:Exception) {
            completion(null, false)
        }
    }
}
