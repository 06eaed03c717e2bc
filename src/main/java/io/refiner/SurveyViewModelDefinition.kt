/*
 * Koin definition that builds a new RefinerSurveyViewModel on every invocation and ignores the
 * scope and parameters passed to it.
 */
package io.refiner

import io.refiner.ui.RefinerSurveyViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SurveyViewModelDefinition: (Scope, ParametersHolder) -> RefinerSurveyViewModel {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RefinerSurveyViewModel {
        return RefinerSurveyViewModel()
    }
}
