package com.zenrivio.app.CurrentVersion.Networking

import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.request.StringRequest
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.HashMap
import java.util.Locale

/**
 * POST whose body comes from getParams rather than a JSON object. The response arrives as a raw
 * string.
 */
class HostelryCodesPoliceRequest(
    private val policeUser: String,
    private val passPolice: String,
    private val certificate: String,
    urlEndPoint: String,
    listener: Response.Listener<String>,
    errorListener: Response.ErrorListener
) : StringRequest(Request.Method.POST, urlEndPoint, listener, errorListener) {

    /**
     * The certificate argument is sent under the cert_password key.
     */
    override fun getParams(): Map<String, String> {
        val params = HashMap<String, String>()
        params["police_user"] = policeUser
        params["police_password"] = passPolice
        params["cert_password"] = certificate
        // The passwords are left out of the log
        println("Los parametros son:${params - "police_password" - "cert_password"}")
        return params
    }

    /**
     * Same header set as the other requesters, but the Content-Type names the form body that
     * getParams makes; the token is read each time headers are built.
     */
    override fun getHeaders(): Map<String, String> {
        val params = HashMap<String, String>()
        params["Content-Type"] = bodyContentType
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
