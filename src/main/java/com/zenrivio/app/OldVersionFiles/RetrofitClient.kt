/*
 * Keeps one shared Retrofit instance that converts with Gson.
 */
package com.zenrivio.app.OldVersionFiles

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object RetrofitClient {

    private var retrofit: Retrofit? = null
    fun getClient(baseUrl: String): Retrofit {
        // Only the first call's baseUrl is used; later calls return the cached instance even when
        // passed another URL.
        if (retrofit == null)
            retrofit = Retrofit.Builder().baseUrl(baseUrl).addConverterFactory(GsonConverterFactory.create()).build()
        println("La BaseURL utilizada es: -" + baseUrl + "-")
        return retrofit!!
    }

}
