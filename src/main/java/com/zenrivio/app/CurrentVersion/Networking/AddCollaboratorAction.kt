/*
 * Registers a collaborator by POSTing to users/register. The JSON body is built from the
 * constructor's email, name, phone and optional manager id, plus a fresh random password. As in
 * the other actions, invoke ignores its arguments, queues the request and returns. The completion
 * later gets the response with true, or null with false on any error.
 */
package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import java.util.UUID
import org.json.JSONObject

internal class AddCollaboratorAction (
                                        private val email: String,
                                        private val name: String,
                                        private val phone: String,
                                        private val id: String?,
                                        private val context: Activity,
                                        private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, flag: Boolean) {
        val params = HashMap<String,String?>()
        params["type"] = "COL"
        params["email"] = email
        params["name"] = name
        params["phone"] = phone
        // Because id is nullable, the manager entry may hold null, while the other fields are
        // always non-null strings.
        params["manager"]= id
        // Each collaborator gets a random password of its own, kept out of the log.
        params["password"]= UUID.randomUUID().toString()
        // Subtracting the key builds a separate map for the log only, so the JSON body built next
        // still carries the password.
        System.out.println("Los parametros son:"+(params - "password"))
        val parameters = JSONObject(params)

        val queue = ChekinNewAPI.requestQueue(context)
        val url = ChekinNewAPI.APIUrl + "users/register"

        val addCollaboratorRequest = object : JsonObjectRequest(
            Request.Method.POST , url, parameters,
            Response.Listener { response ->
                System.out.println("Colaborador registrado con exito: $response")
                completion(response,true)
            },
            Response.ErrorListener { error ->
                System.out.println("Error al registrar colaborador: $error")
                completion(null,false)
            }) {
            // Volley reads this when the request is sent, so the current token is used. Only the
            // logged copy drops Authorization.
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["Authorization"] = UserProfile.token
                headers["x-source"] = "a"
                val current = Locale.getDefault().country
                if (current != null) headers["Accept-Language"] = current
                System.out.println("Las headers son:"+(headers - "Authorization"))
                return headers
            }
        }
        // This allows one attempt with a 60000 ms timeout and no retry, so a timeout never makes
        // Volley send the registration, with its random password, a second time.
        addCollaboratorRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1f
        )
        queue.add(addCollaboratorRequest)

    }

}
