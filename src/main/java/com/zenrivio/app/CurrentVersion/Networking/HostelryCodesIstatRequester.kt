/*
 * Posts ISTAT portal credentials and the portal type to the server to fetch hostelry codes,
 * returning the JSON object through completion. invoke first builds the body map, logs it without
 * the password, wraps it in a JSONObject and sends it with a POST whose headers add the auth token
 * and locale. Unlike the sibling requesters, no retry policy or cache setting is applied here, so
 * the library defaults hold.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.error.AuthFailureError
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.HashMap
import java.util.Locale

internal class HostelryCodesIstatRequester(
    private val policeUser: String,
    private val passPolice: String,
    private val portalIstat: String,
    private val context: Activity,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val params = HashMap<String, String>()
        params["istat_user"] = policeUser
        params["istat_password"] = passPolice
        params["istat_type"] = portalIstat
        // The password is left out of the log
        println("Los parametros son:${params - "istat_password"}")
        // The body takes the form {"istat_user":"u","istat_password":"p","istat_type":"t"}.
        val parameters = JSONObject(params)
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "housings/istat_houses"

        val getHostelryCodes = object : JsonObjectRequest(
            Request.Method.POST, url, parameters,
            Response.Listener { response ->
                println("Codigos de hospederia ISTAT recuperadas con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar Codigos de hospederia ISTAT: $error")
                completion(null, false)
            }) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // This map is separate from the body map above; it shadows that name only inside
                // getHeaders.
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
        requestQueue.add(getHostelryCodes)
    }
}
