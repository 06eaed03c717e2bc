/*
 * Koin definition that returns the AndroidLibraryInfo object itself and ignores the scope and
 * parameters.
 */
package io.refiner

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AndroidLibraryInfoDefinition : (Scope, ParametersHolder) -> AndroidLibraryInfo {
    override fun invoke(scope: Scope, parameters: ParametersHolder): AndroidLibraryInfo {
        return AndroidLibraryInfo
    }
}
