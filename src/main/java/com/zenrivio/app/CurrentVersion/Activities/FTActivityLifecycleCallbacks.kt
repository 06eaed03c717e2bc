/*
 * Keeps a reference to the activity that most recently reported being created, started, resumed or
 * paused. It only takes effect once registered through
 * Application.registerActivityLifecycleCallbacks.
 */
package com.zenrivio.app.CurrentVersion.Activities

import android.app.Activity
import android.app.Application
import android.os.Bundle

class FTActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Stopping or destroying an activity doesn't clear this field, so it keeps the last activity
     * recorded, or null before any callback.
     */
    var currentActivity: Activity? = null
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        currentActivity = activity
    }

    override fun onActivityStarted(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityResumed(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityPaused(activity: Activity) {
        currentActivity = activity
    }

    override fun onActivityStopped(activity: Activity) {
    }

}
