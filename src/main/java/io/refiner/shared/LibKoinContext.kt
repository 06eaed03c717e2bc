package io.refiner.shared

import org.koin.core.KoinApplication
import org.koin.dsl.koinApplication

/**
 * Holds the SDK's Koin application, which starts out as an empty application until initShared
 * replaces it.
 */
public object LibKoinContext {
    public var koinApp: KoinApplication = koinApplication {}
}
