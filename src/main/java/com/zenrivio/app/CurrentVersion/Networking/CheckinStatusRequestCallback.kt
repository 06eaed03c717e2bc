/*
 * Loads the guest list for one reservation, identified by idCheckin, through
 * CheckinStatusJsonArrayRequest and reports it to completion as (array, true), or as (null, false)
 * on error. Invoking it as a (JSONObject?, Boolean) callback starts the request, and the arguments
 * passed in are not used.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import org.json.JSONArray
import org.json.JSONObject

internal class CheckinStatusRequestCallback(
    private val context: Activity,
    private val idCheckin: String,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val endpoint =
            ChekinNewAPI.APIUrl + "reservations/" + idCheckin + "/guests/"
        val request = CheckinStatusJsonArrayRequest(endpoint, { response ->
            println("Respuesta de Checkin Status de la reserva $idCheckin es: $response")
            completion(response, true)
        }, { error ->
            println("Error de Checkin Status de la reserva $idCheckin : $error")
            completion(null, false)
        })

        val socketTimeout = 60000 //60 seconds
        // Zero retries with a 60-second timeout means one attempt, so a slow server ends in the
        // error branch rather than a second try.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)
        request.setRetryPolicy(policy)
        request.setShouldCache(false)

        requestQueue.add(request)
    }
}
