/*
 * Exposes ServiceRegistrar's repository definitions as the single Koin module appModules.
 */
package app.di.modules

import org.koin.core.module.Module
import org.koin.dsl.module

val appModules: Module = module(moduleDeclaration = ServiceRegistrar)
