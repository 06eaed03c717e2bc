package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonArrayRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONArray
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * Deletes one collaborator. Completion gets the remaining collaborators as a JSON array and true,
 * or null and false on any error.
 */
internal class DeleteColaborator(
    private val context: Activity,
    private val idCollaborator: String,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // For id "42" this is APIUrl + "users/collaborators/42/".
        val url = ChekinNewAPI.APIUrl + "users/collaborators/" + idCollaborator + "/"

        val deleteRequest = object : JsonArrayRequest(
            Request.Method.DELETE, url, null,
            Response.Listener { response ->
                println("Colaborador borrado con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al borrar colaborador: $error")
                completion(null, false)
            }) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/json"
                params["Authorization"] = UserProfile.getToken()
                params["x-source"] = "a"
                if (Locale.getDefault().country != null) {
                    val locale = Locale.getDefault().country
                    params["Accept-Language"] = locale
                }
                // The auth token is left out of the log
                println("Las headers son:${params - "Authorization"}")
                return params
            }
        }
        // One attempt of up to 60 s: a DELETE is never sent twice.
        deleteRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        deleteRequest.setShouldCache(false)
        requestQueue.add(deleteRequest)
    }
}
