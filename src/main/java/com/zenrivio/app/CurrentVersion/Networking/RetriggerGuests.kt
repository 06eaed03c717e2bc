/*
 * Hands completion one of three results of the retrigger POST: the reply and true, the error
 * reply's JSON body and false, or null and false. The work ends in the queue's callbacks, so
 * invoke returns before completion runs.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import org.json.JSONObject
import java.util.ArrayList

/**
 * Ignores invoke's arguments and POSTs {"guests": [ids]} to guests/retrigger/.
 */
internal class RetriggerGuests(private val arrayGuests: ArrayList<Int>, private val context: Activity, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {

        val params = HashMap<String, Any>()
        // The list becomes a JSON array of numbers, e.g. {"guests": [12, 13]}.
        params["guests"] = arrayGuests
        val parameters: JSONObject = JSONObject(params)

        // The log prints the HashMap form of the ids, e.g. {guests=[12, 13]}.
        println("Los parametros de RETRIGGER son:" + params)

        val queue = ChekinNewAPI.requestQueue(context)

        val url: String = ChekinNewAPI.APIUrl + "guests/retrigger/"

        val request: RetriggerGuestsJsonObjectRequest = RetriggerGuestsJsonObjectRequest(parameters, url, Response.Listener<JSONObject?> { response ->
            println("Huespedes reenviados con exito: $response")

            completion(response, true)
        }
        ) { error ->
            println("Error al reenviar huespedes: $error")

            try {
                // networkResponse is null when no reply came, as on a timeout. That failure, like
                // a body that is not JSON, lands in the catch.
                val errorObj: JSONObject = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                completion(errorObj, false)
            } catch (ex: Exception) {
                completion(null, false)
            }

        }

        val socketTimeout = 60000

        // 60 s timeout and no retries, so Volley never sends the retrigger POST a second time.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)

        request.setRetryPolicy(policy)
        // With caching off, Volley neither stores nor reads a cached entry for this request.
        request.setShouldCache(false)

        queue.add(request)
    }

}
