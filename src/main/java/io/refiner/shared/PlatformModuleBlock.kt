package io.refiner.shared

import android.content.SharedPreferences
import com.russhwolf.settings.AndroidSettings
import com.russhwolf.settings.Settings
import io.ktor.client.engine.HttpClientEngine
import org.koin.core.module.Module

/**
 * Registers two Android singletons on a given module: Settings backed by the graph's
 * SharedPreferences, and an HTTP client engine built by HttpClientEngineDefinition.
 */
public class PlatformModuleBlock : (Module) -> Unit {

    override fun invoke(module: Module) {
        module.single<Settings> {
            AndroidSettings(get<SharedPreferences>())
        }
        module.single<HttpClientEngine> {
            HttpClientEngineDefinition.invoke(this, it)
        }
    }
}
