package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Response
import org.json.JSONArray
import org.json.JSONObject

/**
 * Posts the Italian police credentials as form parameters. The string reply is the JSON array of
 * sub-houses (subhouse_name, subhouse_code); completion gets it parsed with true, or null and
 * false on any error.
 */
internal class GetHostelryCodesPoliceItaly(
    private val context: Activity,
    private val policeUser: String,
    private val passPolice: String,
    private val certificate: String,
    private val completion: (JSONArray?, Boolean) -> Unit
) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val requestQueue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "police/it/hostelry-codes/"

        val listener = Response.Listener<String> { response ->
            println("Codigos de hospederia de policia recuperados con exito: $response")
            completion(JSONArray(response), true)
        }

        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar Codigos de hospederia de policia: $error")
            completion(null, false)
        }

        val request = HostelryCodesPoliceRequest(policeUser, passPolice, certificate, url, listener, errorListener)
        // 60 s timeout, no retry and no cache.
        request.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        request.setShouldCache(false)
        requestQueue.add(request)
    }
}
