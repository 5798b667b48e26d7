/*
 * Builds ServiceRepo, which unlike the other repositories comes from the core base package. It is
 * made from the Android context and the ServiceApi resolved from the Koin scope.
 */
package app.di.modules

import app.core.base.media.repository.ServiceRepo
import ir.braderio.teentaak.data.remote.ServiceApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ServiceRepoFactory : (Scope, DefinitionParameters) -> ServiceRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): ServiceRepo {
        return ServiceRepo(
            scope.androidContext(),
            scope.get<ServiceApi>()
        )
    }
}
