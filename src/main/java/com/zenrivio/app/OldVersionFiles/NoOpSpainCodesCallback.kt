/*
 * Receives the Spain codes response and success flag, and ignores both.
 */
package com.zenrivio.app.OldVersionFiles

import org.json.JSONObject

object NoOpSpainCodesCallback : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, requestSucceeded: Boolean) {
    }
}
