/*
 * When invoked, asks the server to sync the current user's reservations by posting an empty JSON
 * object through the shared queue. The URL is built from the user's origin and id in UserProfile.
 * The result goes to the completion lambda as the response and true, or as an error body or null
 * and false.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.Locale

internal class RefreshReservationsCallback(private val context: Context, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {

        var parameters: JSONObject = JSONObject()

        val queue = ChekinNewAPI.requestQueue(context)


        // For example, an origin of "ABC" and a user id of 42 produce APIUrl +
        // "abc/users/42/sync-user-reservations/".
        val url: String = ChekinNewAPI.APIUrl + UserProfile.getUserOrigin().lowercase(Locale.getDefault()) + "/users/" + UserProfile.getUserId() + "/sync-user-reservations/"

        // Genera el request POST
        val request: RefreshReservationsJsonObjectRequest = RefreshReservationsJsonObjectRequest(parameters, url, Response.Listener<JSONObject?> { response ->
            println("Reserva creada con exito: $response")

            completion(response, true)
        }
        ) { error ->
            println("Error al crear reserva: $error")

            // An error body that is JSON is passed to the caller. A missing response or a body
            // that is not JSON throws, and the catch reports null.
            try {
                var errorObj : JSONObject = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                completion(errorObj, false)
            } catch (ex: Exception) {
                completion(null, false)
            }

        }

        val socketTimeout = 60000

        // The 60-second timeout with 0 retries allows one attempt only.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)

        request.setRetryPolicy(policy)

        queue.add(request)
    }

}
