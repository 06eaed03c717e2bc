package com.zenrivio.app.CurrentVersion.NavigationMenu

import org.json.JSONArray

/**
 * Hands the housings to the properties tab; a failed request leaves the list as it was.
 */
class PropertiesListCallback(private val fragment: fragment_Properties) : (JSONArray?, Boolean) -> Unit {
    override fun invoke(results: JSONArray?, success: Boolean) {
        if (success && results != null) fragment.showHousings(results)
    }
}
