package io.refiner

import io.refiner.shared.AppInfo
import io.refiner.shared.api.Environment

/**
 * The Android library's AppInfo: it always talks to the production service.
 */
internal object AndroidLibraryInfo : AppInfo {
    override val environment: Environment = Environment.PROD
}
