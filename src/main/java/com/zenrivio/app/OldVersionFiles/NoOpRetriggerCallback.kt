package com.zenrivio.app.OldVersionFiles

import org.json.JSONObject

/**
 * No-op callback for retriggerGuests, whose result is not used.
 */
object AddPropertyOnCreate19Empty : Function2<JSONObject?, Boolean, Unit> {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
    }
}
