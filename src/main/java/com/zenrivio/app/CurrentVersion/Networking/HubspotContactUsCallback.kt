/*
 * Sends a contact-form submission as JSON through the shared Volley queue and reports the result
 * through the completion lambda. The class is itself a (JSONObject?, Boolean) function, so it can
 * be handed over as a callback. When called, it ignores both of its incoming arguments and sends
 * only the constructor values. The user's stored email, the subject and the body go into the
 * request as name/value fields.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.RetryPolicy
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import java.util.Locale

internal class HubspotContactUsCallback(private val subject: String?, private val body: String?, private val context: Context, private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {

        val contentArray = ArrayList<Map<String, Any?>>()
        val emailMap: MutableMap<String, Any?> = HashMap<String, Any?>()
        emailMap["name"] = "email"
        emailMap["value"] = UserProfile.getEmail()
        contentArray.add(emailMap)
        val subjectMap: MutableMap<String, Any?> = HashMap<String, Any?>()
        subjectMap["name"] = "TICKET.subject"
        subjectMap["value"] = subject
        contentArray.add(subjectMap)
        val contentMap: MutableMap<String, Any?> = HashMap<String, Any?>()
        contentMap["name"] = "TICKET.content"
        contentMap["value"] = body
        contentArray.add(contentMap)

        val sentDataMap: MutableMap<String, Any> = HashMap<String, Any>()
        sentDataMap["fields"] = contentArray
        // This local map shadows the constructor's context property, so the queue lookup below has
        // to use this.context to reach the Android Context.
        val context = HashMap<String, Any?>()
        context["pageName"] = "Android"
        sentDataMap["context"] = context

        val parameters: JSONObject = JSONObject(sentDataMap)

        val queue: RequestQueue = ChekinNewAPI.requestQueue(this.context)

        // INGLÉS
        var url = System.getProperty("zenrivio.hubspot.url", "https://api.hsforms.com") + "/submissions/v3/integration/submit/YOUR_PORTAL_ID/YOUR_FORM_ID_EN"

        // The form is chosen from the default locale's lowercased country code. For es_ES this
        // gives "es" and the Spanish form, and for it_IT it gives "it" and the Italian form. For
        // en_US it gives "us", which keeps the English URL set above.
        if (Locale.getDefault().country.lowercase(Locale.getDefault()).contains("es")) {
            // ESPAÑOL
            url = System.getProperty("zenrivio.hubspot.url", "https://api.hsforms.com") + "/submissions/v3/integration/submit/YOUR_PORTAL_ID/YOUR_FORM_ID_ES"
        } else if (Locale.getDefault().country.lowercase(Locale.getDefault()).contains("it")) {
            // ITALIANO
            url = System.getProperty("zenrivio.hubspot.url", "https://api.hsforms.com") + "/submissions/v3/integration/submit/YOUR_PORTAL_ID/YOUR_FORM_ID_IT"
        }


        // On success the caller gets the parsed response and true, and on any error it gets null
        // and false, with no error details.
        val request: HubspotContactUsRequest = HubspotContactUsRequest(
            url, parameters, Response.Listener<JSONObject?> { response ->
                println("Respuesta del recuperar lista de doc types: $response")

                completion(response, true)
            },
            Response.ErrorListener { error ->
                println("Error al recuperar lista de doc types: $error")

                completion(null, false)
            })

        val socketTimeout = 60000

        // A 60-second timeout with 0 retries and a multiplier of 1 means exactly one attempt.
        val policy: RetryPolicy = DefaultRetryPolicy(socketTimeout, 0, 1f)

        request.setRetryPolicy(policy)

        // Caching is turned off so that each submission reaches the server.
        request.setShouldCache(false)

        queue.add(request)
    }

}
