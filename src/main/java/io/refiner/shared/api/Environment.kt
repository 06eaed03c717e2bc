package io.refiner.shared.api

/**
 * The survey service environments and their base URLs. PROD's base is read from the
 * refiner.api.url system property on each use, so runs can point it elsewhere.
 */
enum class Environment(private val defaultBaseUrl: String) {
    PROD("https://api.survey-widget.example/"),
    STAGING("https://api-staging.survey-widget.example/"),
    DEV("https://api-dev.survey-widget.example/");

    val baseUrl: String
        get() = if (this == PROD) System.getProperty("refiner.api.url", defaultBaseUrl) else defaultBaseUrl
}
