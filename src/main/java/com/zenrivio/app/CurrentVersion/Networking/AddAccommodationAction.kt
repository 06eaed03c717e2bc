/*
 * Sends a POST that creates a housing, using the caller's params map as the JSON body. The class
 * is itself a (JSONObject?, Boolean) callback whose invoke ignores both arguments, queues the
 * request and returns at once. The completion later gets the response with true, or null with
 * false on any error.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

internal class AddAccommodationAction (private val params: HashMap<String, Any>, private val context: Activity, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val parameters = JSONObject(this.params)
        System.out.println("Los parametros son:"+params)
        val queue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "housings/"

        val updateRequest = object : JsonObjectRequest(
            Request.Method.POST , url, parameters,
                Response.Listener { response ->
                    System.out.println("Propiedad creada con exito: $response")
                    completion(response,true)
                },
                Response.ErrorListener { error ->
                    System.out.println("Error al crear propiedad: $error")
                    completion(null,false)
                }) {
            // Volley calls this when the request goes out, so the token and locale are read at
            // send time. The log prints a copy without Authorization, but the returned map keeps
            // it.
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["Authorization"] = UserProfile.token
                headers["x-source"] = "a"
                val current = Locale.getDefault().country
                if (current != null) headers["Accept-Language"] = current
                System.out.println("Las headers son:"+(headers - "Authorization"))
                return headers
            }
        }
        // A 60000 ms timeout, zero retries and a backoff multiplier of 1 mean the POST is tried
        // only once, so Volley never re-sends the same housing.
        updateRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1f
        )
        queue.add(updateRequest)

    }

}
