/*
 * Requests the housing list from the API and passes the JSON array to completion as (array, true),
 * or as (null, false) on any Volley error. The class is itself a (JSONObject?, Boolean) callback,
 * so it can run after another step, but it ignores both incoming arguments.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import org.json.JSONArray
import org.json.JSONObject

internal class AccommodationsRequestCallback(
    private val context: Activity,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // The field_set query names the fields asked for on each housing.
        val endpoint =
            ChekinNewAPI.APIUrl + "housings/?field_set=id,name,location,is_contract_enabled,is_stat_registration_enabled,rooms,rooms_quantity"
        val request = PropertiesRequest(endpoint, { response ->
            println("Propiedades recuperadas con exito: $response")
            completion(response, true)
        }, { error ->
            println("Error al recuperar las propiedades: $error")
            completion(null, false)
        })

        val socketTimeout = 60000 //60 seconds
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)
        request.setRetryPolicy(policy)
        request.setShouldCache(false)

        requestQueue.add(request)
    }
}
