package io.refiner.shared

import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.engine.android.Android
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Builds the Android HTTP engine and ignores scope and parameters.
 */
internal object HttpClientEngineDefinition : (Scope, ParametersHolder) -> HttpClientEngine {
    override fun invoke(scope: Scope, parameters: ParametersHolder): HttpClientEngine {
        return Android.create()
    }
}
