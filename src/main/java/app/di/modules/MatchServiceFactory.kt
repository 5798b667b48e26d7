/*
 * Constructs MatchRepository with the application context and the MatchApi fetched from the scope.
 * ServiceRegistrar registers it as a single, so one instance serves the whole Koin application.
 */
package app.di.modules

import app.media.repository.MatchRepository
import ir.braderio.teentaak.data.remote.MatchApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MatchServiceFactory : (Scope, DefinitionParameters) -> MatchRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): MatchRepository {
        return MatchRepository(
            scope.androidContext(),
            scope.get<MatchApi>()
        )
    }
}
