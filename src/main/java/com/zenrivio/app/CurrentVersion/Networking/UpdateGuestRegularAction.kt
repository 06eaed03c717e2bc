/*
 * Sends one guest update: invoking turns the parameter map into a JSON body, sends it as a PATCH
 * via UpdateGuestRegularRequest and reports through the completion callback, which on failure may
 * carry the server's JSON error body.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.error.VolleyError
import org.json.JSONObject

internal class UpdateGuestRegularAction(
    private val params: HashMap<String, Any>,
    private val activity: Activity,
    private val idGuest: String,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val parameters = JSONObject(params)

        println("Los parametros de UPDATE GUEST REGULAR son:$params")

        val requestQueue = ChekinNewAPI.requestQueue(activity)

        // Id "3" gives APIUrl + "guests/3/", with a trailing slash.
        val url = ChekinNewAPI.APIUrl + "guests/" + idGuest + "/"

        val listener = object : Response.Listener<JSONObject> {
            override fun onResponse(json: JSONObject) {
                println("Huesped actualizado con exito: $json")
                completion(json, true)
            }
        }

        val errorListener = object : Response.ErrorListener {
            override fun onErrorResponse(error: VolleyError) {
                // Shared error handling runs first, before the completion callback.
                ChekinNewAPI.onErrorResponse(error)
                try {
                    // Obtiene los mensajes de respuesta
                    val errorData = String(error.networkResponse?.data ?: ByteArray(0))
                    // A missing response or a non-JSON body makes the JSONObject constructor
                    // throw, dropping to the catch.
                    val errorResponse = JSONObject(errorData)

                    // The flag is false in both branches, so callers tell a parsed server error
                    // from none by whether the JSON is non-null.
                    completion(errorResponse,false)
                } catch (jException: Exception) {
                    completion(null, false)
                }
            }
        }

        val customRequest = UpdateGuestRegularRequest(parameters, url, listener, errorListener)

        val socketTimeout = 60000
        val policy = DefaultRetryPolicy(socketTimeout, 0, 1.0f)
        customRequest.retryPolicy = policy

        requestQueue.add(customRequest)
    }
}
