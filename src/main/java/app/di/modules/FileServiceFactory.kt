/*
 * Builds a PlayerChartRepo from the Android context and PlayerChartApi. ServiceRegistrar binds
 * PlayerChartRepo to this object, FileServiceFactory, as a singleton.
 */
package app.di.modules

import app.media.repository.PlayerChartRepo
import ir.braderio.teentaak.data.remote.PlayerChartApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object FileServiceFactory : (Scope, DefinitionParameters) -> PlayerChartRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): PlayerChartRepo {
        return PlayerChartRepo(
            scope.androidContext(),
            scope.get<PlayerChartApi>()
        )
    }
}
