/*
 * Fetches the result of one biomatch comparison with a bodiless GET on
 * biomatch/compare/<compareId>/. invoke ignores its arguments, queues the request and returns. The
 * completion gets the response with true, or null with false on any error.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

internal class BiomatchCompareAction (private val context: Activity,private val compareId: String, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val queue = ChekinNewAPI.requestQueue(context)
        // compareId is appended as is, with a trailing slash. For example, "42" gives APIUrl +
        // "biomatch/compare/42/".
        val url = ChekinNewAPI.APIUrl + "biomatch/compare/"+compareId+"/"

            val updateRequest = object : JsonObjectRequest(
                Method.GET , url, null,
                Response.Listener { response ->
                    System.out.println("Success get biomatchCompare : $response")
                    completion(response,true)
                },
                Response.ErrorListener { error ->
                    System.out.println("Error biomatchCompare: $error")
                    completion(null,false)
                }) {
                override fun getHeaders(): HashMap<String, String> {
                    val headers = HashMap<String, String>()
                    // No Content-Type is set, since this GET carries no body.
                    headers["Authorization"] = UserProfile.token
                    headers["x-source"] = "a"
                    val current = Locale.getDefault().country
                    if (current != null) headers["Accept-Language"] = current
                    System.out.println("Las headers son:"+(headers - "Authorization"))
                    return headers
                }
            }
            updateRequest.retryPolicy = DefaultRetryPolicy(
                60000,
                0,
                1f
            )
        // With caching off, every call goes to the server instead of Volley's cache, and the
        // response is not stored for later calls.
        updateRequest.setShouldCache(false)
            queue.add(updateRequest)

    }

}
