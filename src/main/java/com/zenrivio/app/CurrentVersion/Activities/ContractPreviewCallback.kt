/*
 * Handles the contract-preview reply: when the array has entries, it downloads the "file" value of
 * the first one.
 */
package com.zenrivio.app.CurrentVersion.Activities

import com.zenrivio.app.CurrentVersion.Networking.DownloadTask

import org.json.JSONArray

class ContractPreviewCallback(private val addGuest: AddGuest) : (JSONArray?, Boolean) -> Unit {
    override fun invoke(results: JSONArray?, status: Boolean) {
        // Re-enabled before any check, so a failed or empty reply still leaves the button usable.
        addGuest.btnContractPreview.isEnabled = true
        if (status && results != null && results.length() > 0) {
            val contractedFile = results.getJSONObject(0).optString("file")

            // Start the download
            DownloadTask(addGuest, contractedFile)
        }
    }
}
