package io.refiner.shared

import org.koin.core.parameter.ParametersHolder
import org.koin.core.parameter.parametersOf

/**
 * The parameters the shared logger is asked for with: its tag.
 */
internal object KermitLoggerParameters : () -> ParametersHolder {
    override fun invoke(): ParametersHolder {
        return parametersOf("Refiner")
    }
}
