/*
 * Bundles the network declarations into one Koin module for registration at startup.
 */
package app.di.modules

import org.koin.dsl.module

val module = module(moduleDeclaration = NetworkModuleDeclarations)
