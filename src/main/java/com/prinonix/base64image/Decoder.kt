/*
 * Decodes a Base64 string into a Bitmap on the thread that runs it, then hands the result to a
 * Listener. The text is decoded to bytes once, and BitmapFactory then gets up to NUMBER_OF_TRIES
 * attempts, separated by pauses and a garbage collection. Every exit, including interruption,
 * passes through the finally block.
 */
package com.prinonix.base64image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import android.util.Base64

internal class Decoder(
    private val base64: String,
    private val listener: Listener<Bitmap?>
) : Runnable {

    override fun run() {
        var bitmap: Bitmap? = null
        try {
            listener.onStart()
            // Text that is not Base64 throws here, and the finally block posts null.
            val decodedString = Base64.decode(base64.toByteArray(), Base64.DEFAULT)
            if (Thread.interrupted()) return
            // Three throwing attempts take about 3 s, that is 3 × (500 + 500) ms, before null is
            // reported.
            for (tryNum in 0 until NUMBER_OF_TRIES) {
                if (tryNum != 0) listener.onRetry(tryNum)
                try {
                    Thread.sleep(SLEEP_TIME)
                    try {
                        bitmap = BitmapFactory.decodeByteArray(
                            decodedString,
                            0,
                            decodedString.size
                        )
                        // decodeByteArray returns null for data it cannot decode, so the loop also
                        // ends here with null; only a thrown error, such as running out of memory,
                        // leads to a retry.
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
        } catch (e: IllegalArgumentException) {
            e.printStackTrace()
        } finally {
            // The listener is always notified on the main thread, with null when decoding failed
            Handler(Looper.getMainLooper()).post {
                listener.onCompleted(bitmap)
            }
            // Clears the interrupt flag so the interrupt does not carry over to later work on this
            // thread.
            Thread.interrupted()
        }
    }

    companion object {
        private const val NUMBER_OF_TRIES = 3
        private const val SLEEP_TIME = 500L
    }
}
