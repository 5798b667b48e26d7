/*
 * Builds NewsRepo, the second repository over NewsApi alongside NewsRepository. The two are bound
 * under different types, so their single definitions do not collide.
 */
package app.di.modules

import app.media.repository.NewsRepo
import ir.braderio.teentaak.data.remote.NewsApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object NewsAltServiceFactory : (Scope, DefinitionParameters) -> NewsRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): NewsRepo {
        return NewsRepo(
            scope.androidContext(),
            scope.get<NewsApi>()
        )
    }
}
