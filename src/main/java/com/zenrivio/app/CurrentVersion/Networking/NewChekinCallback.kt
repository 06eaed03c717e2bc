/*
 * When invoked, posts the params map as a JSON object to the reservations endpoint, going through
 * the shared request queue. NewChekinJsonObjectRequest supplies the token and locale headers. The
 * callback's own arguments are ignored, and the outcome reaches the caller only through the
 * completion lambda.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import org.json.JSONObject

internal class NewChekinCallback(private val params: HashMap<String, Any>, private val context: Activity, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {

        var parameters: JSONObject = JSONObject(params)

        println("Los parametros de NEW CHEKIN son:" + params)

        val queue = ChekinNewAPI.requestQueue(context)


        val url: String = ChekinNewAPI.APIUrl + "reservations/"

        // Genera el request POST
        val request: NewChekinJsonObjectRequest = NewChekinJsonObjectRequest(parameters, url, Response.Listener<JSONObject?> { response ->
            println("Reserva creada con exito: $response")

            completion(response, true)
        }
        ) { error ->
            println("Error al crear reserva: $error")

            // The server's error body is parsed as UTF-8 JSON so the caller can read it. If there
            // is no network response, as on a timeout, or the body is not JSON, the exception is
            // caught and the caller gets null.
            try {
                var errorObj : JSONObject = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                completion(errorObj, false)
            } catch (ex: Exception) {
                completion(null, false)
            }

        }

        val socketTimeout = 60000

        // 0 retries means a single attempt, cut off after 60 seconds.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)

        request.setRetryPolicy(policy)

        queue.add(request)
    }

}
