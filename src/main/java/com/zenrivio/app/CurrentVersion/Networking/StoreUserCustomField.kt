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
 * Stores the custom values of one guest. method is a Request.Method value: POST creates them at
 * guest-custom-form-values/, PUT replaces them at guest-custom-form-values/userId/. Completion gets
 * the stored values and true; on an error reply its JSON body and false, otherwise null and false.
 */
internal class StoreUserCustomField(
    private val context: Activity,
    private val method: Int,
    private val userId: String,
    private val completion: (JSONObject?, Boolean) -> Unit,
    private val parameters: JSONObject
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        System.out.println("Los parametros son:" + parameters)
        val queue = ChekinNewAPI.requestQueue(context)
        var url = ChekinNewAPI.APIUrl + "guest-custom-form-values/"
        // For PUT and guest "12" this is APIUrl + "guest-custom-form-values/12/".
        if (method == Request.Method.PUT) url += "$userId/"

        val storeRequest = object : JsonObjectRequest(
            method, url, parameters,
            Response.Listener { response ->
                System.out.println("Campos personalizados guardados con exito: $response")
                completion(response, true)
            },
            Response.ErrorListener { error ->
                ChekinNewAPI.onErrorResponse(error)
                try {
                    completion(JSONObject(String(error.networkResponse.data, Charsets.UTF_8)), false)
                } catch (exception: Exception) {
                    completion(null, false)
                }
            }) {
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json; charset=utf-8"
                headers["Authorization"] = UserProfile.token
                headers["x-source"] = "a"
                val current = Locale.getDefault().country
                if (current != null) headers["Accept-Language"] = current
                System.out.println("Las headers son:" + (headers - "Authorization"))
                return headers
            }
        }
        storeRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1f
        )
        storeRequest.setShouldCache(false)
        queue.add(storeRequest)
    }
}
