package com.zenrivio.app.CurrentVersion.NavigationMenu

import org.json.JSONObject

/**
 * Shows one page of reservations and asks for the next while the reply names one.
 */
class BookingsPageCallback(private val fragment: fragment_Booking, private val page: Int) : (JSONObject?, Boolean) -> Unit {
    override fun invoke(response: JSONObject?, success: Boolean) {
        if (success && response != null) {
            fragment.showBookings(response.getJSONArray("results"), page)
            if (!response.isNull("next")) fragment.loadPage(page + 1)
        }
    }
}
