package io.refiner.shared

import org.koin.core.module.Module
import org.koin.dsl.module

/**
 * A new module on each read: a module keeps the instances of its singles, so a later initialize
 * gets a Settings over its own preferences.
 */
internal val platformModule: Module
    get() = module(moduleDeclaration = PlatformModuleBlock())
