/*
 * Fetches the current user's collaborators from users/me/collaborators/ and delivers the array to
 * completion, or null with false on error. It matches the (JSONObject?, Boolean) callback type so
 * it can be chained, and it ignores what it is given.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RetryPolicy
import org.json.JSONArray
import org.json.JSONObject

internal class CollaboratorsRequestCallback(
    private val context: Activity,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val endpoint =
            ChekinNewAPI.APIUrl + "users/me/collaborators/"
        val request = CollaboratorsJsonArrayRequest(endpoint, { response ->
            println("Respuesta del recuperar lista de colaboradores: $response")
            completion(response, true)
        }, { error ->
            println("Error al recuperar lista de colaboradores: $error")
            // Errors are only printed and reported as failure, and no details reach the caller.
            completion(null, false)
        })

        val socketTimeout = 60000 //60 seconds
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)
        request.setRetryPolicy(policy)
        request.setShouldCache(false)

        requestQueue.add(request)
    }
}
