/*
 * Checks that the properties tab lists the housings the user has. The test signs in, creates two
 * housings through StandInServer, opens NavigationAcitivity with "selectedTab" set to 1 and waits
 * for the list adapter to fill. It then compares each item's string form, in order, with the names
 * it created.
 */
package com.zenrivio.app.CurrentVersion.NavigationMenu

import android.content.Intent
import android.widget.ListView
import com.zenrivio.app.CurrentVersion.Helpers.UserProfile
import com.zenrivio.app.R
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(StandInTestRunner::class)
class fragment_PropertiesTest {
    @Test
    fun propertiesTabListsTheHousings() {
        val app = RuntimeEnvironment.getApplication()
        StandInServer.signInNewUser(app)
        for (name in listOf("Casa Sol", "Villa Mar")) {
            StandInServer.http("POST", "/api/v3/housings/", JSONObject(mapOf("name" to name)), UserProfile.getToken())
        }
        val intent = Intent(app, NavigationAcitivity::class.java).putExtra("selectedTab", 1)
        val activity = Robolectric.buildActivity(NavigationAcitivity::class.java, intent).setup().get()
        val list = activity.findViewById<ListView>(R.id.listViewProperties)
        // The adapter may be null or empty until the housings arrive, so either case counts as
        // zero.
        StandInServer.waitUntil { (list.adapter?.count ?: 0) > 0 }
        // Each item's toString is expected to be the housing name, in the order the housings were
        // created.
        assertEquals(listOf("Casa Sol", "Villa Mar"), (0 until list.adapter.count).map { list.adapter.getItem(it).toString() })
    }
}
