/*
 * Makes the HealthRepository singleton from the Android context and HealthApi. A missing HealthApi
 * definition shows up as a Koin resolution error the first time HealthRepository is injected.
 */
package app.di.modules

import app.media.repository.HealthRepository
import ir.braderio.teentaak.data.remote.HealthApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object HealthServiceFactory : (Scope, DefinitionParameters) -> HealthRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): HealthRepository {
        return HealthRepository(
            scope.androidContext(),
            scope.get<HealthApi>()
        )
    }
}
