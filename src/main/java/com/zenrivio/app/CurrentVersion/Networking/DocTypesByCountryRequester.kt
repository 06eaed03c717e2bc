/*
 * Retrieves the document types allowed for a country and nationality pair and delivers them as a
 * JSON array to completion. invoke builds the query URL and defines the success and error
 * listeners first, then passes them into an anonymous GET request that adds auth and locale
 * headers. The request is sent once with a 60-second timeout and no caching; an error reaches
 * completion as (null, false).
 */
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

internal class DocTypesByCountryRequester(
    private val context: Activity,
    private val countryProvin: String,
    private val nationality: String,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    /**
     * json and flag are not used.
     */
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        // Both values are inserted as given, with no URL encoding; for example ES and FR give
        // doc-types/?country=ES&nationality=FR.
        val url = ChekinNewAPI.APIUrl + "doc-types/?country=$countryProvin&nationality=$nationality"

        val listener = Response.Listener<JSONArray> { response ->
            println("Respuesta del recuperar lista de doc types: $response")
            completion(response, true)
        }

        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar lista de doc types: $error")
            completion(null, false)
        }

        val getRequest = object : JsonArrayRequest(
            Request.Method.GET, url, null,
            listener,
            errorListener) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                // Built anew on each call, so the current token and default locale are sent;
                // Accept-Language carries only the country part, such as ES for es_ES.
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

        getRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        getRequest.setShouldCache(false)
        requestQueue.add(getRequest)
    }
}
