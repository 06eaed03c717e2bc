/*
 * Receives the Istat codes response and success flag, and ignores both.
 */
package com.zenrivio.app.OldVersionFiles

import org.json.JSONObject

object NoOpIstatCodesCallback : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
    }
}
