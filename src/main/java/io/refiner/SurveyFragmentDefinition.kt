/*
 * Koin definition that builds a new RefinerSurveyFragment on every invocation and ignores the
 * scope and parameters passed to it.
 */
package io.refiner

import io.refiner.ui.RefinerSurveyFragment
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SurveyFragmentDefinition: (Scope, ParametersHolder) -> RefinerSurveyFragment {
    override fun invoke(scope: Scope, parameters: ParametersHolder): RefinerSurveyFragment {
        return RefinerSurveyFragment()
    }
}
