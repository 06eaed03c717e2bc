/*
 * Adds a guest by POSTing the caller's params as JSON to guests/. Unlike the accommodation and
 * collaborator actions, a failure still hands the server's error body to the completion when that
 * body parses as JSON, so the caller can see why the guest was refused.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

internal class AddGuestRegularAction (private val params: HashMap<String, Any>, private val context: Activity, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val parameters = JSONObject(this.params)
        System.out.println("Los parametros de ADD GUEST REGULAR son:"+params)
        val queue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "guests/"

            val updateRequest = object : JsonObjectRequest(
                Method.POST , url, parameters,
                Response.Listener { response ->
                    System.out.println("Huesped añadido con exito: $response")
                    completion(response,true)
                },
                Response.ErrorListener { error ->
                    ChekinNewAPI.onErrorResponse(error)
                    try {
                        var json = JSONObject(String(error.networkResponse.data, Charsets.UTF_8))
                        completion(json,false)
                    }catch (exception:Exception) {
                        completion(null,false)
                    }

                }) {

                // Unlike the accommodation and collaborator actions, Content-Type here declares
                // charset utf-8. The token is read when Volley sends the request.
                override fun getHeaders(): HashMap<String, String> {
                    val headers = HashMap<String, String>()
                    headers["Content-Type"] = "application/json; charset=utf-8"
                    headers["Authorization"] = UserProfile.token
                    headers["x-source"] = "a"
                    val current = Locale.getDefault().country
                    if (current != null) headers["Accept-Language"] = current
                    System.out.println("Las headers son:"+(headers - "Authorization"))
                    return headers
                }
            }
            // The request gets a single attempt with a 60000 ms timeout, so Volley does not post
            // the guest twice.
            updateRequest.retryPolicy = DefaultRetryPolicy(
                60000,
                0,
                1f
            )
            queue.add(updateRequest)

    }

}
