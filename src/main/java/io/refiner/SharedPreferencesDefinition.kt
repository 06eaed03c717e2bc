/*
 * Koin definition that returns whatever SharedPreferences instance Refiner holds at the moment of
 * resolution, so that instance must be available before anything resolves SharedPreferences.
 */
package io.refiner

import android.content.SharedPreferences
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SharedPreferencesDefinition : (Scope, ParametersHolder) -> SharedPreferences {
    override fun invoke(scope: Scope, parameters: ParametersHolder): SharedPreferences {
        return Refiner.sharedPreferences
    }
}
