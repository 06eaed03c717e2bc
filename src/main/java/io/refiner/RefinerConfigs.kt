package io.refiner

/**
 * The configs an app passes to [Refiner.initialize].
 *
 * @property projectId The id of your project in the survey service.
 * @property enableDebugMode Logs the SDK's requests when true.
 */
public class RefinerConfigs(
    public val projectId: String,
    public val enableDebugMode: Boolean = false
)
