/*
 * Sends one update for a reservation: invoking turns the parameter map into a JSON body, builds a
 * PATCH request via UpdateChekinRequest, queues it on the Volley queue and reports through the
 * completion callback.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.error.VolleyError
import org.json.JSONObject

internal class UpdateChekinAction(
    private val params: HashMap<String, Any>,
    private val activity: Activity,
    private val idBooking: String,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val parameters = JSONObject(params)

        println("Los parametros de UPDATE CHEKIN son:$params")

        val requestQueue = ChekinNewAPI.requestQueue(activity)

        // Unlike the housing URL, this one ends in a slash, so id "7" gives APIUrl +
        // "reservations/7/".
        val url = ChekinNewAPI.APIUrl + "reservations/" + idBooking + "/"

        val listener = object : Response.Listener<JSONObject> {
            override fun onResponse(json: JSONObject) {
                println("Reserva actualizada con exito: $json")
                completion(json, true)
            }
        }

        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(e: VolleyError) {
                println("Error al actualizar reserva: $e")
                // Any Volley error yields (null, false), and the server's error body is not passed
                // on.
                completion(null, false)
            }
        }

        val customRequest = UpdateChekinRequest(parameters, url, listener, errorListener)

        val socketTimeout = 60000
        // A single attempt with a 60-second timeout means the PATCH is never resent.
        val policy = DefaultRetryPolicy(socketTimeout, 0, 1.0f)
        customRequest.retryPolicy = policy

        requestQueue.add(customRequest)
    }
}
