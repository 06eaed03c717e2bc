package io.refiner.shared

import org.koin.core.module.Module
import org.koin.dsl.module

internal val platformModule: Module = module(moduleDeclaration = PlatformModuleBlock())
