package com.zenrivio.app.CurrentVersion.Activities

import android.content.Intent
import android.view.View
import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment

@RunWith(StandInTestRunner::class)
class BiometricActivityTest {
    @Test
    fun showsJustTheImagesTheGuestHas() {
        val guest = JSONObject().put("document", JSONObject().put("front_side_scan", "null")
            .put("back_side_scan", StandInServer.base + "/files/back.png"))
            .put("biomatch_selfie", StandInServer.base + "/files/selfie.png")
        val intent = Intent(RuntimeEnvironment.getApplication(), BiometricActivity::class.java)
            .putExtra("guestInfo", guest.toString()).putExtra("verification_type", "MANDATORY_DOCUMENT_ONLY")
        val screen = Robolectric.buildActivity(BiometricActivity::class.java, intent).setup().get()
        assertEquals(listOf(View.GONE, View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE),
            listOf(screen.idFront, screen.imgFront, screen.idBackDoc, screen.imgBackDoc, screen.idSelfie, screen.selfie).map { it.visibility })
    }
}
