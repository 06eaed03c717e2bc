package io.refiner.shared.model

/**
 * Library-side configs; a null debug flag counts as disabled.
 */
data class RefinerConfigs(
    val projectId: String,
    val enableDebugMode: Boolean? = null
)
