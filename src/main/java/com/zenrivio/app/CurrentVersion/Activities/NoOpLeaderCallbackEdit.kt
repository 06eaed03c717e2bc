package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

/**
 * Edit-mode counterpart, which also discards the leader-name update result.
 */
object NoOpLeaderCallbackEdit : (JSONObject?, Boolean) -> Unit {
    override fun invoke(p1: JSONObject?, p2: Boolean) {
        // Empty implementation
    }
}
