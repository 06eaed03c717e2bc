/*
 * Declares one Retrofit endpoint that posts a signature image as a multipart form to "signature".
 * The guest id goes in a part named "checkin", alongside authorization and API key headers, and
 * the reply is parsed as SignatureModel.
 */
package com.zenrivio.app.OldVersionFiles

import com.zenrivio.app.CurrentVersion.Models.SignatureModel
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

public interface InterfaceChekinAPI {

    @Multipart
    @POST("signature")
    fun addSignature(@Header("Authorization") authorization: String, @Header("Api-Key") apiKey: String, @Part image: MultipartBody.Part, @Part("checkin") idGuest: Int) : Call<SignatureModel>

}
