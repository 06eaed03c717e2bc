package io.refiner.shared.model

/**
 * The state of one request: idle, loading, its data, or an error message.
 */
data class DataState<T>(
    val data: T? = null,
    val message: String? = null,
    val isLoading: Boolean = false,
    val isIdle: Boolean = false
)
