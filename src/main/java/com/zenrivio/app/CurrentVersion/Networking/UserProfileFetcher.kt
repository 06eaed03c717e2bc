/*
 * Fetches the current user's profile as a JSON object and reports it through a completion
 * callback. The class is a (JSONObject?, Boolean) function whose invoke ignores its arguments, so
 * it can be passed as a callback of that shape. Each invoke sends one UserProfileRequest through
 * ChekinNewAPI's shared queue.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONObject

internal class UserProfileFetcher(
    private val context: Context,
    private val completion: (JSONObject?, Boolean) -> Unit
    ) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, success: Boolean) {
            // The shared request queue
            val queue = ChekinNewAPI.requestQueue(context)
            // The URL names no user; the only per-user data the request carries is the
            // Authorization header that UserProfileRequest adds.
            val url = ChekinNewAPI.APIUrl + "users/me/"

            // Response listener
            val responseListener = Response.Listener<JSONObject> { response ->
                println("Perfil recuperado con exito: $response")
                completion(response, true)
            }

            // Response errorListener
            val errorListener = Response.ErrorListener { error ->
                println("Error al recuperar perfil de usuario: $error")
                // On any error the caller gets (null, false) and no profile object.
                completion(null, false)
            }

            // Request an object response from the provided URL.
            val jsonObjectRequest = UserProfileRequest(url, responseListener, errorListener)

            // Add the request to the RequestQueue.
            jsonObjectRequest.retryPolicy = DefaultRetryPolicy(
                60000,
                0,
                1.0f
            )
            // Volley makes one attempt with a 60000 ms timeout and no retries, and caching is off,
            // so each profile load goes to the server.
            jsonObjectRequest.setShouldCache(false)
            queue.add(jsonObjectRequest)
    }
}
