/*
 * Loads the guest custom form for the current user's manager, or for the user when no manager is
 * set, and returns the JSON array through completion. Invoking the instance ignores its arguments:
 * it reads the ids from UserProfile, builds the URL, wraps a GET with overridden headers, turns
 * off caching and retries, and queues it. Success calls completion(response, true); any error
 * calls completion(null, false), so callers get no error detail.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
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

internal class CustomFormFieldsRequester(
    private val context: Context,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val userId = UserProfile.getUserId()
        // The manager's form is used when a manager is set, otherwise the user's own
        val managerId = if (UserProfile.getManager().isEmpty()) userId else UserProfile.getManager()
        // Example: with no manager and user id 42 the query becomes user_id=42; with manager 7 it
        // becomes user_id=7.
        val url = ChekinNewAPI.APIUrl + "guest-custom-form/form/?user_id=$managerId"

        val getCustomFormFields = object : JsonArrayRequest(
            Request.Method.GET, url, null,
            Response.Listener { response ->
                println("Propiedades recuperadas con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar las propiedades: $error")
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
        getCustomFormFields.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getCustomFormFields.setShouldCache(false)
        requestQueue.add(getCustomFormFields)
    }
}
