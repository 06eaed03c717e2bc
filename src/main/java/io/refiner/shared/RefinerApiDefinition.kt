package io.refiner.shared

import io.ktor.client.engine.HttpClientEngine
import io.refiner.shared.api.RefinerApi
import io.refiner.shared.api.RefinerApiImpl
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the API on the graph's HTTP engine and ignores parameters.
 */
internal object RefinerApiDefinition : (Scope, ParametersHolder) -> RefinerApi {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RefinerApi {
        return RefinerApiImpl(scope.get<HttpClientEngine>())
    }
}
