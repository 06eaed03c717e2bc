package com.zenrivio.app.OldVersionFiles

import org.json.JSONObject

/**
 * No-op callback; response and success flag are ignored.
 */
object AddPropertyOnCreate17Empty : Function2<JSONObject?, Boolean, Unit> {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
    }
}
