package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONObject

/**
 * Ignores invoke's arguments and POSTs {"email": email} to users/check-existing/. Completion gets
 * the reply ("exists" and "email") and true, or null and false on any error.
 */
internal class CheckExistingUser(private val email: String, private val context: Activity, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, success: Boolean) {
        val params = HashMap<String, String>()
        params["email"] = email
        println("Los parametros son:$params")
        val parameters = JSONObject(params)

        val queue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "users/check-existing/"

        val responseListener = Response.Listener<JSONObject> { response ->
            println("Respuesta de comprobar usuario existente: $response")
            completion(response, true)
        }
        val errorListener = Response.ErrorListener { error ->
            println("Error al comprobar usuario existente: $error")
            completion(null, false)
        }

        val request = CheckExistingUserRequest(parameters, url, responseListener, errorListener)
        // One attempt of up to 60 s, never resent.
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        request.setShouldCache(false)
        queue.add(request)
    }
}
