/*
 * Writes a fixed info line to the Android log under the tag "Refiner" and returns the result of
 * Log.i.
 */
package io.refiner

import android.util.Log

internal object InitLogAction : () -> Int {
    override fun invoke(): Int {
        return Log.i("Refiner", "Refiner SDK is initialized successfully!")
    }
}
