package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.Locale
import org.json.JSONObject

internal class AddCollaboratorAction (
                                        private val email: String,
                                        private val name: String,
                                        private val phone: String,
                                        private val id: String?,
                                        private val context: Activity,
                                        private val completion: (JSONObject?, Boolean) -> Unit) : (JSONObject?, Boolean) -> Unit {

    override fun invoke(json: JSONObject?, error: Boolean) {
        val params = HashMap<String,String?>()
        params["type"] = "COL"
        params["email"] = email
        params["name"] = name
        params["phone"] = phone
        params["manager"]= id
        params["password"]= "123"
        System.out.println("Los parametros son:"+params)
        val parameters = JSONObject(params as Map<*, *>)

        val queue = Volley.newRequestQueue(context)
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
            override fun getHeaders(): HashMap<String, String> {
                val headers = HashMap<String, String>()
                headers["Content-Type"] = "application/json"
                headers["Authorization"] = UserProfile.token
                headers["x-source"] = "a"
                val current = Locale.getDefault().country ?: null
                if (current != null) headers["Accept-Language"] = current
                System.out.println("Las headers son:"+(headers - "Authorization"))
                return headers
            }
        }
        addCollaboratorRequest.retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1f
        )
        queue.add(addCollaboratorRequest)

    }

}
