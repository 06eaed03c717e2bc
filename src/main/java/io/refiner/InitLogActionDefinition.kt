/*
 * Koin definition that hands out the InitLogAction object as a no-argument function, so nothing is
 * logged until a caller invokes it.
 */
package io.refiner

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InitLogActionDefinition : (Scope, ParametersHolder) -> () -> Int {
    override fun invoke(scope: Scope, parameters: ParametersHolder): () -> Int {
        return InitLogAction
    }
}
