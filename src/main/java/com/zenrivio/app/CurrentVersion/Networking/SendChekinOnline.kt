/*
 * Is itself a (JSONObject?, Boolean) -> Unit, so a caller runs it like a function. invoke builds
 * the body, queues a JsonObjectRequest on the shared ChekinNewAPI queue and returns without
 * waiting. Volley later calls getHeaders at send time, then one of the two listeners, and that
 * listener calls completion.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

/**
 * POSTs {"email", "language"} so the online check-in link of one reservation is sent to email.
 * Completion gets the reply and true; on an error reply its JSON body and false, otherwise null
 * and false.
 */
internal class SendChekinOnline(
    private val idChekin: String,
    private val email: String,
    private val selectedLanguage: String,
    private val context: Activity,
    private val completion: (JSONObject?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    /**
     * Both arguments are unused. Each call builds and queues a new POST, so invoking twice sends
     * the link twice.
     */
    override fun invoke(json: JSONObject?, flag: Boolean) {
        val params = HashMap<String, String>()
        params["email"] = email
        params["language"] = selectedLanguage
        System.out.println("Los parametros son:" + params)
        val parameters = JSONObject(params)

        val queue = ChekinNewAPI.requestQueue(context)
        // For id "42" this is APIUrl + "reservations/42/send-checkin-online/".
        val url = ChekinNewAPI.APIUrl + "reservations/" + idChekin + "/send-checkin-online/"

        val sendRequest = object : JsonObjectRequest(
            Request.Method.POST, url, parameters,
            Response.Listener { response ->
                System.out.println("Checkin online enviado con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                ChekinNewAPI.onErrorResponse(error)
                // networkResponse is null when no reply arrived, as on a timeout. A body that is
                // not JSON makes the parser throw. Both cases fall to the catch.
                try {
                    completion(JSONObject(String(error.networkResponse.data, Charsets.UTF_8)), false)
                } catch (exception: Exception) {
                    completion(null, false)
                }
            }) {
            // Volley reads this when it sends the request, so the token current at that moment is
            // the one used.
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["Authorization"] = UserProfile.token
                headers["x-source"] = "a"
                val current = Locale.getDefault().country
                if (current != null) headers["Accept-Language"] = current
                // The minus builds a copy without Authorization just for the log; the returned map
                // still carries the token.
                System.out.println("Las headers son:" + (headers - "Authorization"))
                return headers
            }
        }
        // With zero retries the 1f backoff has no effect, and Volley makes a single 60000 ms
        // attempt at this POST.
        sendRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1f
        )
        sendRequest.setShouldCache(false)
        queue.add(sendRequest)
    }
}
