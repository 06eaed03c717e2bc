/*
 * Encodes a Bitmap as a Base64 string of its PNG bytes on the thread that runs it, and reports the
 * result to a Listener. Compression happens once, before onStart. The encoding then gets up to
 * NUMBER_OF_TRIES attempts, with pauses and a garbage collection between them. The finally block
 * closes the stream and posts the result to the main looper.
 */
package com.prinonix.base64image

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.util.Base64

import java.io.ByteArrayOutputStream
import java.io.IOException

internal class Encoder(
    private val bitmap: Bitmap,
    private val listener: Listener<String?>
) : Runnable {

    override fun run() {
        var base64: String? = null
        val photoStream = ByteArrayOutputStream()
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, photoStream)
        val photoByteArray = photoStream.toByteArray()
        try {
            listener.onStart()
            if (Thread.interrupted()) return
            for (tryNum in 0 until NUMBER_OF_TRIES) {
                if (tryNum != 0) listener.onRetry(tryNum)
                try {
                    Thread.sleep(SLEEP_TIME)
                    try {
                        // Base64.DEFAULT inserts line breaks into long output; a thrown error
                        // here, such as running out of memory, triggers another attempt.
                        base64 = Base64.encodeToString(photoByteArray, Base64.DEFAULT)
                        break
                    } catch (e: Throwable) {
                    }
                } catch (ex: InterruptedException) {
                    ex.printStackTrace()
                    return
                }
                System.gc()
                if (Thread.interrupted()) return
                try {
                    Thread.sleep(SLEEP_TIME)
                } catch (ex: InterruptedException) {
                    ex.printStackTrace()
                    return
                }
            }
        } finally {
            try {
                photoStream.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            // The listener is always notified on the main thread, with null when encoding failed
            Handler(Looper.getMainLooper()).post {
                listener.onCompleted(base64)
            }
            Thread.interrupted()
        }
    }

    companion object {
        private const val NUMBER_OF_TRIES = 3
        private const val SLEEP_TIME = 500L
    }
}
