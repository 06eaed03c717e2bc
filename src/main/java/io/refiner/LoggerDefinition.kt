/*
 * Koin definition that returns Kermit's global Logger object, ignoring the scope and any
 * parameters passed to it.
 */
package io.refiner

import co.touchlab.kermit.Logger
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoggerDefinition : (Scope, ParametersHolder) -> Logger {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Logger {
        return Logger
    }
}
