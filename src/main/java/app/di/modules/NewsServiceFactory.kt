/*
 * Creates NewsRepository from the Android context and NewsApi. NewsAltServiceFactory builds
 * NewsRepo from the same Api, and ServiceRegistrar registers the two as separate singletons.
 */
package app.di.modules

import app.media.repository.NewsRepository
import ir.braderio.teentaak.data.remote.NewsApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NewsServiceFactory : (Scope, DefinitionParameters) -> NewsRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): NewsRepository {
        return NewsRepository(
            scope.androidContext(),
            scope.get<NewsApi>()
        )
    }
}
