/*
 * Sends a JSON object as the body of a Volley POST to the given URL, replacing the default request
 * headers with a new map built on each call.
 */
package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import org.json.JSONObject
import java.util.Locale

/**
 * POSTs obj as JSON to mContactURL.
 */
class HubspotContactUsRequest(
    private val mContactURL: String,
    private val obj: JSONObject,
    listener: Response.Listener<JSONObject?>?,
    errorListener: Response.ErrorListener?
) : JsonObjectRequest(Request.Method.POST, mContactURL, obj, listener, errorListener) {

    override fun getHeaders(): MutableMap<String?, String?>? {
        val headers: MutableMap<String?, String?> = HashMap()
        // The only header is Accept-Language, taken from the default locale's country code and
        // skipped when that value is null; no token is attached.
        Locale.getDefault().country?.let { headers["Accept-Language"] = it }
        // Print headers
        println("Las headers son:" + headers)
        return headers
    }

}
