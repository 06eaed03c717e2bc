package com.zenrivio.app.CurrentVersion.Networking

import android.app.Activity
import android.content.Context
import com.android.volley.DefaultRetryPolicy
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.error.VolleyError
import com.zenrivio.app.ChekinApplication
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONObject

/**
 * Methods for creating requests to the API (v3)
 */
object ChekinNewAPI {
    val apiStaging = "http://api.staging-host.example/api/v3/"
    val apiProduction = "https://api.production-host.example/api/v3/"
    val apiStagingV3 = "https://api-ng.staging-host.example/api/v3/"
    /**
     * Every endpoint path is appended to this base. Each base ends in "/", so the paths are
     * written without a leading slash.
     */
    val APIUrl: String = System.getProperty("zenrivio.api.url", apiProduction)

    /**
     * The app's one request queue, which every call shares; it is started once and lives as long
     * as the app.
     */
    fun requestQueue(context: Context): RequestQueue = (context.applicationContext as ChekinApplication).requestQueue

    /**
     * Method for making a request to the server to log in to a user
     * @param user: String representing the email of the user
     * @param password: String representing the password of the user
     * @param completion: Closure with 2 parameters, json which represent the information asked to the API and a Boolean indicating that the Log In was successful or not
     */
    fun loginUser(context: Activity, user: String, password: String,
                  completion: (JSONObject?, Boolean) -> Unit) {

        val myParams = HashMap<String, String>()
        myParams["email"] = user
        myParams["password"] = password

        // The body becomes {"email": user, "password": password}.
        val json = JSONObject(myParams)
        val queue = requestQueue(context)
        val url = APIUrl + "token/"
        val responseListener = Response.Listener<JSONObject?> { response ->
            completion(response, true)
        }
        // The VolleyError is dropped, so the caller only sees (null, false) and cannot tell a
        // rejected login from a network failure.
        val errorListener = Response.ErrorListener { error ->
            completion(null, false)
        }
        val myRequest = LoginUserJsonObjectRequest(json, myParams, url, responseListener, errorListener)
        // The timeout is 60 s with 0 retries, so the credentials are posted at most once per call.
        // The backoff multiplier of 1.0 has no effect when there are no retries.
        myRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        // Keeps the token response out of Volley's cache.
        myRequest.setShouldCache(false)
        queue.add(myRequest)

    }

    /**
     * The preferences are read on every access and nothing is cached, so a refresh stored by
     * another call is seen at once.
     */
    val isRefreshNeeded: Boolean
        /**
         * Method for checking if the token needs to be refreshed
         *@return:Boolean with the value of the need to refresh
         */
        get() {
            var refresh = false
            val preferences =
                ChekinApplication.getAppContext().getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE)
            // A missing "lastrefresh" reads as 0, so a fresh install or cleared preferences always
            // asks for a refresh. This key is written only by the success callback of
            // refreshToken.
            if (preferences != null && preferences.getLong("lastrefresh", 0) == 0L) refresh =
                true else {
                val currentTime = Date().time
                val savedTime = preferences?.getLong("lastrefresh", 0)
                // 3200000 ms is 53 min 20 s. After a refresh saved at 10:00:00, a check at
                // 10:53:19 returns false and one at 10:53:21 returns true. If the device clock
                // moves backwards, the difference goes negative, and that alone never triggers a
                // refresh.
                if (currentTime - savedTime!! > 3200000) refresh = true
            }
            return refresh
        }

    /**
     * Method for making a request to the server so that the token is maintained
     *@param completion: Closure with 2 parameters, response which represents the token in Json and a Boolean indicating that the operation was successful or not
     */
    fun refreshToken(context: Context, completion: (JSONObject?, Boolean) -> Unit) {
        val needsRefresh = isRefreshNeeded
        // When the token is recent, the completion runs straight away with (null, false) and no
        // network call is made. A false flag from refreshToken therefore means either "no refresh
        // was needed" or "the refresh failed". Every wrapper passed in as completion is invoked in
        // both cases.
        if (!needsRefresh) {
            completion(null, false)
            return
        }
        // The refresh goes to "api-token-refresh/" on the same base as login's "token/".
        val url = APIUrl + "api-token-refresh/"
        val myParams = HashMap<String, String>()
        // The stored token carries a "JWT " prefix, written in the success callback below, and
        // that prefix is removed from the request body here. replace removes every occurrence of
        // "JWT ", not only a leading one.
        myParams["token"] = UserProfile.getToken().replace("JWT ", "")
        val json = JSONObject(myParams)
        val preferences =
            ChekinApplication.getAppContext().getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE)
        // The editor is taken now but written only inside the success callback. On error nothing
        // is stored, and "lastrefresh" keeps its old value, so the next call tries again.
        val editor = preferences?.edit()
        println("Performing a refresh token ")
        val queue = requestQueue(context)
        val responseListener = Response.Listener<JSONObject?> { response ->
            val token = response?.get("token") as? String
            if (token != null) {
                // Both the in-memory profile and the "token" preference keep the "JWT " prefix,
                // which the refresh body strips again on the next run.
                UserProfile.setToken("JWT $token");
                editor?.putString("token", "JWT $token")
                //Store the refresh time

                editor?.putLong("lastrefresh", Date().time)
                // commit writes synchronously, so "token" and "lastrefresh" are on disk before
                // completion runs. Anything chained after the refresh sees the new timestamp.
                editor?.commit()
            }
            // Success is reported whenever the server answered, even when the body held no string
            // "token". In that case neither the token nor "lastrefresh" changes, and the next call
            // refreshes again.
            completion(response, true)
        }
        val errorListener = Response.ErrorListener { error ->
            completion(null, false)
        }
        val myRequest = RefreshTokenJsonObjectRequest(json, url, responseListener, errorListener)

        // This is the same 60-second, no-retry policy as login, so a slow refresh is never sent a
        // second time for the same token.
        val retryPolicy = DefaultRetryPolicy(
            60000,
            0,
            1.0f
        )
        myRequest.retryPolicy = retryPolicy
        queue.add(myRequest)
    }

    /**
     * Method for checking if exists an user with the email introduced as parameter
     *@param email: String with the email to check
     *@param completion: Closure with 2 parameters, response which represents with the user if exist and a Boolean indicating that the operation was successful or not
     */
    fun checkExistingUser(context: Activity, email: String, completion: (JSONObject?, Boolean) -> Unit) {
        // Every authenticated call below follows this shape. refreshToken runs first, and the
        // request object receives the refresh outcome as its completion. The request therefore
        // follows the refresh check, whether or not a refresh was actually sent.
        refreshToken(context, CheckExistingUser(email, context, completion))

    }

    /**
     * Method for reseting the password of an user
     *@param email: String with the email of the user which reset the password
     */
    fun resetPassword(context: Activity, email: String) {

        val myParams = HashMap<String, String>()
        myParams["email"] = email

        println("Los parametros son:" + myParams)
        val json = JSONObject(myParams)
        val queue = requestQueue(context)
        val url = APIUrl + "password/reset/email/"


        val responseListener = Response.Listener<JSONObject?> { response ->
            println("Respuesta del recuperar contraseña: $response")

        }
        // Errors are ignored and there is no completion, so the caller never learns whether the
        // reset request succeeded.
        val errorListener = Response.ErrorListener { }

        val myRequest = ResetPasswordJsonObjectRequest(json, url, responseListener, errorListener)
        myRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        queue.add(myRequest)
    }

    /**
     * Method responsible for obtaining the information of a check-in
     *@param parametersURL: String with  parameters that are agreed to filter the required information
     *@param page: Int with the number of page to request
     *@param completion: Closure with 2 parameters, response which represents the checkins and a Boolean indicating that the operation was successful or not
     */
    fun getCheckinsByPage(context: Activity, parametersURL: String, page: Int, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, CheckinsByPageRequestCallback(context, parametersURL, page, completion))
    }

    /**
     * Method for creating a new Chekin
     *@param context: Activity from which the request is made
     *@param params: HashMap<String, Any> which contains the new guest information to add
     *@param completion: Closure with 2 parameters, response which represents the new checkins posted and a Boolean indicating that the operation was successful or not
     */
    fun newChekin(context: Activity, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, NewChekinCallback(params, context, completion))
    }

    /**
     * Method for updating the reservations
     * @param context: Context from which the request is made
     *@param completion: Closure with 2 parameters, response which represents the reservations to refresh and a Boolean indicating that the operation was successful or not
     */
    fun refreshReservations(context: Context, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, RefreshReservationsCallback(context, completion))
    }

    /**
     * Method for updating the information of the Chekin
     *@param context: Activity from which the request is made
     *@param idBooking: String with the id of the Chekin which we want to change
     *@param params: HashMap<String, Any> which contains the changed booking
     *@param completion: Closure with 2 parameters, response which represents the changed Chekin and a Boolean indicating that the operation was successful or not
     */
    fun updateChekin(context: Activity, idBooking: String, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, UpdateChekinAction(params, context, idBooking, completion))
    }

    /**
     * Method for getting the information of a Chekin
     *@param context: Activity from which the request is made
     *@param idBooking: String with the id of the Chekin which we want to get
     *@param completion: Closure with 2 parameters, response which represents the changed Chekin and a Boolean indicating that the operation was successful or not
     */
    fun getOneBooking(context: Activity, idBooking: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, GetOneBooking(context, idBooking, completion))
    }

    /**
     * Method for deleting a Chekin
     *@param context: Activity from which the request is made
     *@param idBooking: String with the id of the Chekin which we want to delete
     */
    fun deleteBooking(context: Activity, idBooking: String) {
        // No completion is taken, so the caller gets no result for the delete. deleteGuest and
        // deleteProperty work the same way.
        refreshToken(context, DeleteBooking(context, idBooking))
    }

    /**
     * Method for obtaining the subdivisions of a country
     *@param context: Context from which the request is made
     *@param countryID: String with the id of the country
     *@param levelDiv: String indicating the level of the requested division
     *@param completion: Closure with 2 parameters, response which represent the divisions of a contry and a Boolean indicating that the operation was successful or not
     */
    fun getLocations(context: Context, countryID: String, levelDiv: String, completion: (Any?, Boolean) -> Unit) {
        refreshToken(context, GetLocations(context, countryID, levelDiv, completion))

    }

    /**
     * Method for getting the country list for selectors
     * @param context: Context from which the request is made
     * @param completion: Closure with 2 parameters, response which represent the needed countries ans a Boolean indicates the success of the request
     */
    fun getCountries(context: Context, completion: (Any?, Boolean) -> Unit) {
        refreshToken(context, CountriesRequester(context, completion))
    }

    /**
     * Method for obtaining the rooms of one Property
     * @param context: Context from which the request is made
     * @param houseId: String indicating the id of the property
     * @param completion: Closure with 2 parameters, response which represent the rooms of a property and a Boolean indicating that the operation was successful or not
     */
    fun getRoomIDs(context: Context, houseId: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, RoomIdsFetcher(context, houseId, completion))

    }

    /**
     * Method for getting the accommodations of a property
     * @param context: Context from which the request is made
     * @param houseId: String indicating the id of the property to get the accommodations
     * @param completion: Closure with 2 parameters, response which represent the accommodations of a property and a Boolean indicating that the operation was successful or not
     */
    fun getRoomSpaces(context: Context, houseId: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, RoomSpacesFetcher(context, houseId, completion))

    }

    /**
     * Method for obtaining the contract file accepted by the owner of a property
     *@param context: Context from which the request is made
     *@param houseId: String with the id of the property which contract we want to get
     *@param completion: Closure with 2 parameters, response which represent the contract and a Boolean indicating that the operation was successful or not
     */
    fun getContractfile(context: Context, houseId: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, ContractFileRequester(context, houseId, completion))
    }

    /**
     * Method for sending a contact message through Hubspot
     *@param context: Context from which the request is made
     *@param subject: String with the subject of the email for Hubspot
     *@param body: String with the body of the email
     *@param completion: Closure with 2 parameters, response which represent the contact info inserted in Hubspot and a Boolean indicating that the operation was successful or not
     */
    fun hubspotContactUs(context: Context, subject: String, body: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, HubspotContactUsCallback(subject, body, context, completion))
    }

    /**
     * Method for obtaining the document types of a country
     * @param context: Activity from which the request is made
     * @param countryProvin: String with the id of the country
     * @param nationality: String with the host nationality
     * @param completion: Closure with 2 parameters, response which represent the document type of a country and a Boolean indicating that the operation was successful or not*/
    fun getDocTypesByCountry(context: Activity, countryProvin: String, nationality: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, DocTypesByCountryRequester(context, countryProvin, nationality, completion))
    }

    /**
     * Method for obtaining the purpose of stay of a country
     * @param context: Activity from which the request is made
     * @param countryProvin: String with the id of the country
     * @param completion: Closure with 2 parameters, response which represent the purpose of stay of a country and a Boolean indicating that the operation was successful or not
     */
    fun getPurposesOfStayByCountry(context: Activity, countryProvin: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, PurposesOfStayFetcher(context, countryProvin, completion))
    }

    /**
     * Method for adding a new guest to an existing Chekin
     * @param context: Activity from which the request is made
     * @param params: HashMap<String, Any> which contains the new guest information to add
     * @param completion: Closure with 2 parameters, response which represents the new guest inserted and a Boolean indicating that the operation was successful or not
     */
    fun addGuestRegular(context: Activity, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {

        refreshToken(context, AddGuestRegularAction(params, context, completion))

    }

    /**
     * Method for making a request to the server to get the data of the document uploaded
     * @param context: Activity from which the request is made
     * @param documentId: String with the id of the document
     * @param completion: Closure with 2 parameters, json which represent the information asked  and a Boolean indicating that the getting was successful or not
     */
    fun biomatchIdentification(context: Activity, documentId: String, completion: (JSONObject?, Boolean) -> Unit) {

        // This overload takes a String id. The HashMap overload below goes to a separate request
        // class, and Kotlin picks between them by argument type.
        refreshToken(context, BiomatchIdentificationGetSender(context, documentId, completion))

    }

    /**
     * Method for making a request to the server to get the data of the document uploaded
     * @param context: Activity from which the request is made
     * @param params: HashMap with the information of the document to parse
     * @param completion: Closure with 2 parameters, json which represent the information asked  and a Boolean indicating that the getting was successful or not
     */
    fun biomatchIdentification(context: Activity, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {

        refreshToken(context, BiomatchIdentificationPostSender(params, context, completion))

    }

    /**
     * Method for making a request to the server to get the information of the person uploaded
     * @param context: Activity from which the request is made
     * @param personId: String with the id of the person
     * @param completion: Closure with 2 parameters, json which represent the information asked  and a Boolean indicating that the getting was successful or not
     */
    fun biomatchPerson(context: Activity, personId: String, completion: (JSONObject?, Boolean) -> Unit) {

        // This overload takes a String id. The HashMap overload below goes to BiomatchPersonPostSender.
        refreshToken(context, BiomatchPersonGetSender(context, personId, completion))

    }

    /**
     * Method for making a request to the server to get the information of the person uploaded
     * @param context: Activity from which the request is made
     * @param params: HashMap with the information of the person to upload
     * @param completion: Closure with 2 parameters, json which represent the information asked  and a Boolean indicating that the getting was successful or not
     */
    fun biomatchPerson(context: Activity, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {

        refreshToken(context, BiomatchPersonPostSender(params, context, completion))

    }

    /**
     * Method for making a request to the server to get the score of both images compared
     * @param context: Activity from which the request is made
     * @param compareId: String with the id of the comparison
     * @param completion: Closure with 2 parameters, json which represent the score  and a Boolean indicating that the getting was successful or not
     */
    fun biomatchCompare(context: Activity, compareId: String, completion: (JSONObject?, Boolean) -> Unit) {

        // This overload takes a String id. The HashMap overload below goes to BiomatchCompareParamsAction.
        refreshToken(context, BiomatchCompareAction(context, compareId, completion))

    }

    /**
     * Method for making a request to the server to get the score of both images compared
     * @param context: Activity from which the request is made
     * @param params: HashMap with the images to compare
     * @param completion: Closure with 2 parameters, json which represent the score  and a Boolean indicating that the getting was successful or not
     */
    fun biomatchCompare(context: Activity, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {

        refreshToken(context, BiomatchCompareParamsAction(params, context, completion))

    }

    /**
     * Method for updating an existing guest of a Chekin
     * @param context: Activity from which the request is made
     * @param idGuest: String with the guest id which information we want to update
     * @param params: HashMap<String, Any> which contains the updated guest information
     * @param completion: Closure with 2 parameters, response which represent the updated guest and a Boolean indicating that the operation was successful or not
     */
    fun updateGuestRegular(context: Activity, idGuest: String, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, UpdateGuestRegularAction(params, context, idGuest, completion))
    }

    /**
     * Method for deleting a guest
     * @param context: Context from which the request is made
     * @param idGuest: String with the id of the guest which we want to delete
     */
    fun deleteGuest(context: Context, idGuest: String) {
        refreshToken(context, DeleteGuest(context, idGuest))
    }

    /**
     * Method for sending a Chekin to the police manually
     * @param context: Activity from which the request is made
     * @param idChekin: String with the id of the Chekin which we want to send to the police
     * @param completion: Closure with 2 parameters, response which represent the police response and a Boolean indicating that the operation was successful or not
     */
    fun sendToPoliceManually(context: Activity, idChekin: String, completion: (Any?, Boolean) -> Unit) {
        refreshToken(context, SendToPoliceManually(context, idChekin, completion))
    }

    /**
     * Method for sending a Chekin to the police individually
     * @param context: Activity from which the request is made
     * @param idChekin: String with the id of the Chekin to send
     * @param idGuest: String with the id of the guest of the Chekin to send
     * @param completion: Closure with 2 parameters, response which represent the police response and a Boolean indicating that the operation was successful or not
     */
    fun sendToPoliceIndividually(context: Activity, idChekin: String, idGuest: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, SendToPoliceIndividually(context, idChekin, idGuest, completion))
    }

    /**
     * Method for sending a Chekin online
     * @param context: Activity from which the request is made
     * @param idChekin: String with the id of the Chekin to send
     * @param email: String with the email to send the Chekin to
     * @param selectedLanguage: String with the selected language
     * @param completion: Closure with 2 parameters, response which represent the server response and a Boolean indicating that the operation was successful or not
     */
    fun sendChekinOnline(context: Activity, idChekin: String, email: String, selectedLanguage: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, SendChekinOnline(idChekin, email, selectedLanguage, context, completion))
    }

    /**
     * Method for making a request to the server to register a user
     * @param context: Activity from which the request is made
     * @param email: String of the email of the user will register
     * @param name: String with the name of the user
     * @param phone: String with the phone
     * @param password: String with the password
     * @param completion: Closure with 2 parameters, json which represent the information asked and a Boolean indicating that the getting was successful or not
     */
    fun registerUser(context: Activity, email: String, name: String, phone: String, password: String, completion: (JSONObject?, Boolean) -> Unit) {

        val myParams = HashMap<String, String>()
        myParams["email"] = email
        myParams["password"] = password
        myParams["name"] = name
        myParams["phone"] = phone
        // Every registration is sent with the fixed type "MGR".
        myParams["type"] = "MGR"

        val json = JSONObject(myParams)
        val queue = requestQueue(context)
        val url = APIUrl + "users/register"
        // The same (response, true) / (null, false) contract as login, with no token refresh
        // before the request.
        val responseListener = Response.Listener<JSONObject?> { response ->
            println("Respuesta del registro de usuario: $response")
            completion(response, true)
        }
        val errorListener = Response.ErrorListener { error ->
            completion(null, false)
        }
        val myRequest = RegisterUserJsonObjectRequest(json, url, responseListener, errorListener)
        myRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        queue.add(myRequest)

    }

    /**
     * Method for obtaining the user profile
     *@param context: Context from which the request is made
     *@param completion: Closure with 2 parameters, response which represent the user profile and a Boolean indicating that the operation was successful or not
     */
    fun getUserProfile(context: Context, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, UserProfileFetcher(context, completion))
    }

    /**
     * Method for changing de password of an user
     *@param context: Activity from which the request is made
     *@param oldPass: String with the old password
     *@param newPass: String with the new password
     *@param completion: Closure with 2 parameters, json which represent the information asked and a Boolean indicating that the getting was successful or not
     */
    fun changePassword(context: Activity, oldPass: String, newPass: String, completion: (JSONObject?, Boolean) -> Unit) {

        val myParams = HashMap<String, String>()
        myParams["old_password"] = oldPass
        myParams["new_password"] = newPass

        val json = JSONObject(myParams)
        val queue = requestQueue(context)
        // This request is sent directly, without calling refreshToken first, unlike the calls that
        // route through it.
        val url = APIUrl + "users/password/change/"
        val responseListener = Response.Listener<JSONObject> { response ->
            println("Respuesta del cambiar contraseña: $response")
            completion(response, true)
        }
        val errorListener = Response.ErrorListener { error ->
            completion(null, false)
        }
        val myRequest = ChangePasswordRequest(json, url, responseListener, errorListener)
        myRequest.retryPolicy = DefaultRetryPolicy(60000, 0, 1.0f)
        queue.add(myRequest)

    }

    /**
     * Method for obtaining all plans of suscription enabled
     *@param context: Context from which the request is made
     *@param completion: Closure with 2 parameters, response which represent the information about the plans of suscription and a Boolean indicating that the operation was successful or not
     */
    fun getPlansSuscription(context: Activity, completion: (JSONArray?, Boolean) -> Unit) {

        val queue = requestQueue(context)
        val url = APIUrl + "payments/plans/"

        val responseListener = Response.Listener<JSONArray> { response ->
            println("Respuesta del recuperar planes de suscripcion: $response")
            completion(response, true)
        }
        val errorListener = Response.ErrorListener { error ->
            println("Error al recuperar planes de suscripcion: $error")
            completion(null, false)
        }

        val myRequest = GetPlansSuscriptionJsonArrayRequest(url, responseListener, errorListener)
        // This request is sent without a token refresh first and with Volley's default retry
        // policy. Caching is off, so each call fetches the current plan list.
        myRequest.setShouldCache(false)
        queue.add(myRequest)
    }

    /**
     * Method for posting the information to create a new suscription for each user
     *@param context: Activity from which the request is made
     *@param planType: String with the type of plan which is wanted to get
     *@param housings: Int with the number of houses that will manage
     *@param completion: Closure with 2 parameters, response which represent the result of createSuscription and a Boolean indicating that the operation was successful or not
     */
    fun createSuscription(context: Activity, planType: String, housings: Int, completion: (JSONObject?, Boolean) -> Unit) {

        val myParams = HashMap<String, Any>()
        myParams["plan"] = planType
        // The map is HashMap<String, Any>, so housings stays a JSON number: {"plan": planType,
        // "max_houses": 3}, not "3".
        myParams["max_houses"] = housings

        println("Los parametros son:" + myParams)

        val json = JSONObject(myParams)
        val queue = requestQueue(context)
        val url = APIUrl + "payments/user/subscriptions/"
        val responseListener = Response.Listener<JSONObject> { response ->
            println("Respuesta de crear suscripcion de usuario: $response")
            completion(response, true)
        }
        val errorListener = Response.ErrorListener { error ->
            println("Error al crear suscripcion: $error")
            completion(null, false)
        }
        val myRequest = CreateSuscriptionJsonObjectRequest(json, url, responseListener, errorListener)
        // No retry policy is set, so Volley's default timeout and retry count apply here instead
        // of the 60-second, no-retry policy used elsewhere. A slow response can make Volley send
        // this POST again.
        queue.add(myRequest)
    }

    /**
     * Method for getting all the checkins of the user asking
     *@param context: Activity from which the request is made
     *@param completion: Closure with 2 parameters, response which represent the checkins of the user and a Boolean indicating that the operation was successful or not
     */
    fun getCheckins(context: Activity, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, CheckinsRequestCallback(context, completion))
    }

    /**
     * Method for getting the status of the Chekin
     *@param context: Activity from which the request is made
     *@param idCheckin: String with the id of the Chekin from which we want to retrieve the status
     *@param completion: Closure with 2 parameters, response which represent the status of the Chekin and a Boolean indicating that the operation was successful or not
     */
    fun getCheckinStatus(context: Activity, idCheckin: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, CheckinStatusRequestCallback(context, idCheckin, completion))
    }

    /**
     * Method for getting the list of accommodations of the user
     *@param context: Activity from which the request is made
     *@param completion: Closure with 2 parameters, response which represent the accommodations of the user and a Boolean indicating that the operation was successful or not
     */
    fun getAccommodations(context: Activity, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, AccommodationsRequestCallback(context, completion))
    }

    /**
     * Method for getting the list of possible custom fields for chekins
     *@param context: Context from which the request is made
     *@param completion: Closure with 2 parameters, response which represent the custom fields list and a Boolean indicating that the operation was successful or not
     */
    fun getCustomFormFields(context: Context, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, CustomFormFieldsRequester(context, completion))
    }

    /**
     * Method for getting the information of el custom fields of one guest
     *@param context: Activity from which the request is made
     *@param userId: String with the id of the guest from which we want to obtain the custom fields
     *@param completion: Closure with 2 parameters, response which represent the chekin of the guest and a Boolean indicating that the operation was successful or not
     */
    fun getUserCustomField(context: Activity, userId: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, UserCustomFieldFetcher(context, userId, completion))
    }

    /**
     * Method for storing the custom fields of a guest
     *@param context: Activity from which the request is made
     *@param userId: String with the id of the guest
     *@param formId: String with the id of the form to post
     *@param params: HashMap<String, Any> which contains the custom field values
     *@param method: Int indicating the method for the server to be don (POST or PUT)
     *@param completion: Closure with 2 parameters, response which represent the stored custom fields and a Boolean indicating that the operation was successful or not
     */
    fun storeUserCustomField(context: Activity, userId: String, formId: String, params: HashMap<String, Any>, method: Int, completion: (JSONObject?, Boolean) -> Unit) {

        // Guest values are nested under "data" rather than merged into the top level, so a custom
        // field named "guest_id" or "form_id" cannot overwrite the ids set next.
        val bodyParams = HashMap<String, Any>()
        bodyParams["data"] = params
        bodyParams["guest_id"] = userId
        bodyParams["form_id"] = formId
        // The body shape is {"data": {...params...}, "guest_id": userId, "form_id": formId}. For
        // guest "12" and form "3" that gives {"data": {...}, "guest_id": "12", "form_id": "3"}. It
        // is built before the refresh, so it holds the values as of this call. method is passed on
        // unchanged to choose the HTTP verb.
        val json = JSONObject(bodyParams)

        refreshToken(context, StoreUserCustomField(context, method, userId, completion, json))
    }

    /**
     * Method for adding a new accommodation to the user
     *@param context: Activity from which the request is made
     *@param params: HashMap<String, Any> which contains the information of the new accommodation
     *@param completion: Closure with 2 parameters, response which represent the new accommodation and a Boolean indicating that the operation was successful or not
     */
    fun addAccommodation(context: Activity, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, AddAccommodationAction(params, context, completion))
    }

    /**
     * Method for updating an existing accommodation of the user
     *@param context: Activity from which the request is made
     *@param idAccommodation: String with the id of the accommodation that we wnat to update
     *@param params: HashMap<String, Any> which contains the information of the updated accommodation
     *@param completion: Closure with 2 parameters, response which represent the updated accommodation and a Boolean indicating that the operation was successful or not
     */
    fun updateAccommodation(context: Activity, idAccommodation: String, params: HashMap<String, Any>, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, UpdateAccommodationAction(params, context, idAccommodation, completion))
    }

    /**
     * Method for obtaining the operational codes of the hostelries in Spain
     *@param context: Activity from which the request is made
     *@param police_user: String with the username of the police
     *@param pass_police: String with the password of the police
     *@param completion: Closure with 2 parameters, response which represent the  operational codes of the hostelries of Spain and a Boolean indicating that the operation was successful or not
     */
    fun getHostelryCodesSpain(context: Activity, police_user: String, pass_police: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, GetHostelryCodesSpain(police_user, pass_police, context, completion))
    }

    /**
     * Method for obtaining the operational codes of the hostelries in Italy for the Police
     *@param context: Activity from which the request is made
     *@param police_user: String with the username of the police
     *@param pass_police: String with the password of the police
     *@param certificate: String with the certificate of hostelry
     *@param completion: Closure with 2 parameters, response which represent the  operational codes of the hostelries of Italy for the Police and a Boolean indicating that the operation was successful or not
     */
    fun getHostelryCodesPoliceItaly(context: Activity, police_user: String, pass_police: String, certificate: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, GetHostelryCodesPoliceItaly(context, police_user, pass_police, certificate, completion))
    }

    /**
     * Method for obtaining the operational codes of the hostelries in Italy for the Istat
     *@param context: Activity from which the request is made
     *@param police_user: String with the username of the police
     *@param pass_police: String with the password of the police
     *@param portalIstat: String with the portal Istat
     *@param completion: Closure with 2 parameters, response which represent the  operational codes of the hostelries of Italy for the Istat and a Boolean indicating that the operation was successful or not
     */
    fun getHostelryCodesIstatItaly(context: Activity, police_user: String, pass_police: String, portalIstat: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, HostelryCodesIstatRequester(police_user, pass_police, portalIstat, context, completion))
    }

    /**
     * Method for getting the information of a guest
     *@param context: Context from which the request is made
     *@param idGuest: String with the id of the guest
     *@param completion: Closure with 2 parameters, response which represent the information of the guest and a Boolean indicating that the operation was successful or not
     */
    fun getPartGuest(context: Context, idGuest: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, GetPartGuest(context, idGuest, completion))
    }

    /**
     * Method for deleting a property
     *@param context: Context from which the request is made
     *@param idProperty: String with the id of the property which wants to be deleted
     */
    fun deleteProperty(context: Context, idProperty: String) {
        refreshToken(context, DeleteProperty(context, idProperty))
    }

    /**
     * Method for adding a new collaborator to the user
     *@param context: Activity from which the request is made
     *@param id: String with the id for the new collaborator
     *@param email: String with the email of the new collaborator
     *@param name: String with the name of the new collaborator
     *@param phone: String with the phone of the new collaborator
     *@param completion: Closure with 2 parameters, response which represent the new collaborator and a Boolean indicating that the operation was successful or not
     */
    fun addCollaborator(context: Activity, id: String, email: String, name: String, phone: String, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, AddCollaboratorAction(email, name, phone, id, context, completion))
    }

    /**
     * Method for getting the collaborator of the user
     *@param context: Activity from which the request is made
     *@param completion: Closure with 2 parameters, response which represent the user's collaborator and a Boolean indicating that the operation was successful or not
     */
    fun getCollaborators(context: Activity, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, CollaboratorsRequestCallback(context, completion))
    }

    /**
     * Method for deleting a collaborator
     *@param context: Activity from which the request is made
     *@param idCollaborator: String with the id of the collaborator to delete
     *@param completion: Closure with 2 parameters, response which represent the server response and a Boolean indicating that the operation was successful or not
     */
    fun deleteColaborator(context: Activity, idCollaborator: String, completion: (JSONArray?, Boolean) -> Unit) {
        refreshToken(context, DeleteColaborator(context, idCollaborator, completion))
    }

    /**
     * Method for retriggering some guests
     *@param context: Activity from which the request is made
     *@param arrayGuests: ArrayList<Int> with the ids of the guests to retrigger
     *@param completion: Closure with 2 parameters, response which represent the retrigger process and a Boolean indicating that the operation was successful or not
     */
    fun retriggerGuests(context: Activity, arrayGuests: ArrayList<Int>, completion: (JSONObject?, Boolean) -> Unit) {
        refreshToken(context, RetriggerGuests(arrayGuests, context, completion))
    }

    /**
     * Method for handling the volley errors for debug propouses.
     */
    fun onErrorResponse(error: VolleyError) {
        try {
            // For timeouts and connection failures, networkResponse is null. The resulting
            // exception is caught below, and only its stack trace is printed.
            if (error.networkResponse.data != null) {
                // The body is decoded as UTF-8 whatever charset the response declares.
                val body = String(error.networkResponse.data, Charsets.UTF_8)
                println("EL MENSAJE DE ERROR ES: " + body)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

}
