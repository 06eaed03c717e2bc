/*
 * Keeps the closing-started hook as a callback that only writes a debug log.
 */
package io.refiner.ui

import co.touchlab.kermit.Logger

internal val ClosingStartedCallback: () -> Unit = {
    Logger.d("closingStarted")
}
