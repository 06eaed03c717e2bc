/*
 * Builds a JSON POST to police/es/hostelry-codes/ that carries the police user and password. It
 * sends the request once through the queue from ChekinNewAPI and reports the result through the
 * completion lambda. getHeaders builds its map each time Volley asks for it, so it reads the
 * current UserProfile token and device country when the request is sent, not when this object is
 * created.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

/**
 * Posts the Spanish police credentials. Completion gets the hostelry codes as a JSONObject with
 * true; on an error reply its JSON body and false, otherwise null and false.
 */
internal class GetHostelryCodesSpain(
    private val policeUser: String,
    private val passPolice: String,
    private val context: Activity,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val params = HashMap<String, String>()
        params["police_user"] = policeUser
        params["police_password"] = passPolice
        // The password is left out of the log
        println("Los parametros son:${params - "police_password"}")
        val parameters = JSONObject(params)
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "police/es/hostelry-codes/"

        val getHostelryCodes = object : JsonObjectRequest(
            Request.Method.POST, url, parameters,
            Response.Listener { response ->
                println("Codigos de hospederia recuperados con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar Codigos de hospederia: $error")
                try {
                    // networkResponse is null when no reply arrived, as on a timeout or with no
                    // connection. The resulting exception falls to the catch, as does a body that
                    // is not JSON, so both cases end as null and false.
                    completion(JSONObject(String(error.networkResponse.data, Charsets.UTF_8)), false)
                } catch (ex: Exception) {
                    completion(null, false)
                }
            }) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val params = HashMap<String, String>()
                params["Content-Type"] = "application/json"
                params["Authorization"] = UserProfile.getToken()
                params["x-source"] = "a"
                // When the default locale has no country, Locale.getCountry returns an empty
                // string, and the header is then sent with an empty value.
                if (Locale.getDefault().country != null) {
                    val locale = Locale.getDefault().country
                    params["Accept-Language"] = locale
                }
                // The auth token is left out of the log
                println("Las headers son:${params - "Authorization"}")
                return params
            }
        }
        // A timeout of 60000 ms with 0 retries and a backoff of 1.0 means the credentials are
        // posted once, and a slow server ends in the error listener.
        getHostelryCodes.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getHostelryCodes.setShouldCache(false)
        requestQueue.add(getHostelryCodes)
    }
}
