package com.zenrivio.app

import android.app.Application
import android.content.Context
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.zenrivio.app.CurrentVersion.Activities.FTActivityLifecycleCallbacks
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import io.refiner.Refiner
import io.refiner.RefinerConfigs

/**
 * The app's Application: keeps the app context, follows the current activity and sets up the
 * survey SDK.
 */
class ChekinApplication : Application() {

    /** The one request queue that every API call shares, started on first use. */
    val requestQueue: RequestQueue by lazy { Volley.newRequestQueue(this) }

    override fun onCreate() {
        super.onCreate()
        appContext = applicationContext
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks)
        // The token kept at sign-in, read back as refreshToken expects it.
        UserProfile.setToken(
            getSharedPreferences("LOGIN_CREDENTIALS", Context.MODE_PRIVATE).getString("token", "") ?: ""
        )
        Refiner.initialize(this, RefinerConfigs(projectId = getString(R.string.refiner_project_id)))
    }

    companion object {
        private lateinit var appContext: Context
        val activityLifecycleCallbacks = FTActivityLifecycleCallbacks()

        @JvmStatic
        fun getAppContext(): Context = appContext
    }
}
