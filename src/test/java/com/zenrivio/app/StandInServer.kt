package com.zenrivio.app

import android.content.Context
import android.os.Looper
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import org.json.JSONObject
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration
import java.util.Date
import java.util.UUID

/**
 * Starts stubs/server.py once per JVM on a free local port and points every fixed host at it,
 * before Robolectric creates the Application.
 */
class StandInTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    init {
        StandInServer.start()
        // The device's HttpURLConnection sends PATCH; the JVM's refuses it unless it is listed.
        val methods = java.net.HttpURLConnection::class.java.getDeclaredField("methods")
        methods.isAccessible = true
        (methods.get(null) as Array<String>).let { if ("PATCH" !in it) it[it.indexOf("TRACE")] = "PATCH" }
    }
}

object StandInServer {
    val base: String get() = "http://127.0.0.1:" + System.getProperty("zenrivio.standin.port")

    @Synchronized
    fun start() {
        if (System.getProperty("zenrivio.standin.port") != null) return
        val process = ProcessBuilder("python3", File("stubs/server.py").absolutePath, "--port", "0")
            .redirectError(ProcessBuilder.Redirect.INHERIT).start()
        val port = process.inputStream.bufferedReader().readLine().removePrefix("PORT ").trim()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        System.setProperty("zenrivio.standin.port", port)
        System.setProperty("zenrivio.api.url", "http://127.0.0.1:$port/api/v3/")
        System.setProperty("zenrivio.hubspot.url", "http://127.0.0.1:$port")
        System.setProperty("refiner.api.url", "http://127.0.0.1:$port/refiner/")
        System.setProperty("zenrivio.signature.url", "http://127.0.0.1:$port/signature-api/")
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (!condition()) {
            if (System.currentTimeMillis() > end) throw AssertionError("timed out waiting")
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }

    /** Sends one JSON request straight to the stand-in server, as a test's own setup. */
    fun http(method: String, path: String, body: JSONObject? = null, token: String? = null): Pair<Int, String> {
        val connection = URL(base + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("Content-Type", "application/json")
        token?.let { connection.setRequestProperty("Authorization", it) }
        if (body != null) {
            connection.doOutput = true
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val stream = if (connection.responseCode < 400) connection.inputStream else connection.errorStream
        return connection.responseCode to (stream?.bufferedReader()?.readText() ?: "")
    }

    /**
     * Registers a new manager account and signs it in the way the app keeps a session: "JWT " and
     * the token in UserProfile and in LOGIN_CREDENTIALS, with a fresh "lastrefresh".
     */
    fun signInNewUser(context: Context): Pair<String, String> {
        val email = "host-" + UUID.randomUUID().toString().take(8) + "@example.com"
        val password = "secret-pass"
        http("POST", "/api/v3/users/register", JSONObject(mapOf("email" to email, "password" to password,
            "name" to "Test Host", "phone" to "600000000", "type" to "MGR")))
        val token = "JWT " + JSONObject(http("POST", "/api/v3/token/",
            JSONObject(mapOf("email" to email, "password" to password))).second).getString("token")
        UserProfile.setToken(token)
        context.getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE).edit()
            .putString("token", token).putLong("lastrefresh", Date().time).commit()
        return email to password
    }
}
