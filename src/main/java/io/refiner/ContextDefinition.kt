/*
 * Koin definition that returns the Context captured at construction and ignores the scope and
 * parameters, so every resolution gets that same Context.
 */
package io.refiner

import android.content.Context
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal class ContextDefinition(private val context: Context) : (Scope, ParametersHolder) -> Context {
    override fun invoke(scope: Scope, parameters: ParametersHolder): Context {
        return context
    }
}
