/*
 * Builds the check-in API service from a base URL that a system property can override.
 */
package com.zenrivio.app.OldVersionFiles

object ApiUtils {

    val BASE_URL = System.getProperty("zenrivio.signature.url", "https://jsonplaceholder.typicode.com/")

    val apiService: InterfaceChekinAPI
        get() = RetrofitClient.getClient(BASE_URL).create(InterfaceChekinAPI::class.java)
}
