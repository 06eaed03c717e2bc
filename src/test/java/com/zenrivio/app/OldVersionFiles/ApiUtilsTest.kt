/*
 * Sends a multipart image through ApiUtils.apiService.addSignature to the local server. It checks
 * that the returned record echoes the check-in number, the file name and the byte count, and that
 * it links to a file under StandInServer.base.
 */
package com.zenrivio.app.OldVersionFiles

import com.zenrivio.app.StandInServer
import com.zenrivio.app.StandInTestRunner
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(StandInTestRunner::class)
class ApiUtilsTest {

    @Test
    fun addSignatureReturnsTheStoredRecord() {
        val bytes = byteArrayOf(0x89.toByte(), 'P'.code.toByte(), 'N'.code.toByte(), 'G'.code.toByte(), 1, 2, 3)
        val image = MultipartBody.Part.createFormData("image", "signature.png",
            RequestBody.create(MediaType.parse("image/png"), bytes))

        // execute() runs the call on the test thread, so no looper waiting is needed before
        // reading body().
        val stored = ApiUtils.apiService.addSignature("JWT none", "key", image, 42).execute().body()!!

        assertEquals(42, stored.checkin)
        assertEquals("signature.png", stored.imageName)
        assertEquals(bytes.size.toLong(), stored.size)
        assertEquals(StandInServer.base + "/files/signature-${stored.id}.png", stored.image)
    }
}
