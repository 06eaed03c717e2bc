/*
 * Gets the survey view model from the library's own Koin container, not a global one.
 */
package io.refiner.ui

import io.refiner.shared.LibKoinContext

internal val KoinViewModelProvider: () -> RefinerSurveyViewModel = {
    LibKoinContext.koinApp.koin.get()
}
