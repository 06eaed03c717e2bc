package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

/**
 * Ignores the result of the add-mode leader-name update, so its failures are not reported.
 */
object NoOpLeaderCallbackAdd : (JSONObject?, Boolean) -> Unit {
    override fun invoke(p1: JSONObject?, p2: Boolean) {
        // Empty implementation
    }
}
