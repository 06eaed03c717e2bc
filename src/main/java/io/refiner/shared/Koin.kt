/*
 * Builds a standalone Koin application from the caller's module plus the platform and core
 * modules, then sets up Kermit logging from that graph. initShared publishes the app through
 * LibKoinContext and runs a no-argument action from the graph. It then records the environment
 * from AppInfo and picks the log severity. The helper functions resolve, or lazily inject, from
 * the graph with positional parameters.
 */
package io.refiner.shared

import co.touchlab.kermit.Logger
import co.touchlab.kermit.Severity
import io.refiner.shared.api.Environment
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.model.RefinerConfigs
import kotlinx.datetime.Clock
import org.koin.core.KoinApplication
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.module.Module
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope
import org.koin.dsl.koinApplication
import org.koin.dsl.module

private const val REFINER = "Refiner"

/**
 * Stays PROD until initShared reads AppInfo from the graph.
 */
internal var environment: Environment = Environment.PROD
    private set

@OptIn(KoinInternalApi::class)
public fun initShared(sdkModule: Module): KoinApplication {
    val app = koinApplication {
        modules(sdkModule, platformModule, coreModule)
    }
    // The app is published before anything is resolved, so code that reads LibKoinContext during
    // resolution sees this app.
    LibKoinContext.koinApp = app
    val rootScope = app.koin.scopeRegistry.rootScope
    rootScope.get<() -> Any>().invoke()
    environment = rootScope.get<AppInfo>().environment
    val configs = rootScope.get<RefinerConfigs>()
    val logger = rootScope.get<Logger>(parameters = KermitLoggerParameters)
    logger.config

    Logger.setTag(REFINER)
    // A PROD build with enableDebugMode true logs Info and above. A PROD build with the flag false
    // or null logs only Assert. Any other environment logs Verbose.
    Logger.setMinSeverity(
        if (environment == Environment.PROD) {
            if (configs.enableDebugMode == true) {
                Severity.Info
            } else {
                Severity.Assert
            }
        } else {
            Severity.Verbose
        }
    )
    return app
}

/**
 * getWith<Foo>(a, b) resolves Foo with the parameters (a, b) in that order.
 */
internal inline fun <reified T : Any> Scope.getWith(vararg params: Any): T {
    return get<T> { parametersOf(*params) }
}

internal fun KoinComponent.injectLogger(modelClass: Any): Lazy<Logger> {
    // The name comes from the runtime class of the instance passed in, with "" used when it has no
    // simple name. Resolution waits until the Lazy is first read.
    return inject<Logger> { parametersOf(modelClass::class.simpleName ?: "") }
}

private val coreModule = module {
    single<RefinerApi> { RefinerApiDefinition.invoke(this, it) }
    single<Clock> { Clock.System }
}
