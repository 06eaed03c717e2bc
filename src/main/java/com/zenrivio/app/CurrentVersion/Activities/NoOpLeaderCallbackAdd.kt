/*
 * Discards the reply to SubmitGuestAction's add-mode leader-name update, whatever its status.
 */
package com.zenrivio.app.CurrentVersion.Activities

import org.json.JSONObject

object NoOpLeaderCallbackAdd : (JSONObject?, Boolean) -> Unit {
    override fun invoke(results: JSONObject?, status: Boolean) {
        // Empty implementation
    }
}
