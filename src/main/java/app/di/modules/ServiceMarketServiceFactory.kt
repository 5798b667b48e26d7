/*
 * Builds ServiceMarketRepo from the androidContext registered at Koin startup and from
 * ServiceMarketApi. If Koin was given no Android context, androidContext() throws when this
 * factory first runs.
 */
package app.di.modules

import app.media.repository.ServiceMarketRepo
import ir.braderio.teentaak.data.remote.ServiceMarketApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ServiceMarketServiceFactory : (Scope, DefinitionParameters) -> ServiceMarketRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): ServiceMarketRepo {
        return ServiceMarketRepo(
            scope.androidContext(),
            scope.get<ServiceMarketApi>()
        )
    }
}
