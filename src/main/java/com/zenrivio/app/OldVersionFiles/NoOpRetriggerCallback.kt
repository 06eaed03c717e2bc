/*
 * Receives a retrigger response and success flag, and ignores both.
 */
package com.zenrivio.app.OldVersionFiles

import org.json.JSONObject

object NoOpRetriggerCallback : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
    }
}
