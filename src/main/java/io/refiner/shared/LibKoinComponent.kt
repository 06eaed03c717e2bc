package io.refiner.shared

import org.koin.core.Koin
import org.koin.core.component.KoinComponent

/**
 * Resolves from the library's own Koin application instead of the global one.
 */
interface LibKoinComponent : KoinComponent {
    override fun getKoin(): Koin = LibKoinContext.koinApp.koin
}
