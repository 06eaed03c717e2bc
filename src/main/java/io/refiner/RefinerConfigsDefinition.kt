/*
 * Koin definition that converts the SDK's public RefinerConfigs into the shared module's
 * RefinerConfigs, copying only the project id and debug flag. It builds a new object each time it
 * is invoked.
 */
package io.refiner

import io.refiner.shared.model.RefinerConfigs as RefinerSharedConfigs
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class RefinerConfigsDefinition(private val configs: RefinerConfigs) :
    (Scope, ParametersHolder) -> RefinerSharedConfigs {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RefinerSharedConfigs {
        return RefinerSharedConfigs(
            projectId = configs.projectId,
            enableDebugMode = configs.enableDebugMode
        )
    }
}
