package io.refiner.shared

import io.refiner.shared.api.Environment

/**
 * What the platform tells the shared code about the running library.
 */
interface AppInfo {
    val environment: Environment
}
