/*
 * Produces GeneralRepo from the Koin scope, using the Android context plus GeneralApi and ignoring
 * injection parameters. ServiceRegistrar caches the result as a singleton.
 */
package app.di.modules

import app.media.repository.GeneralRepo
import ir.braderio.teentaak.data.remote.GeneralApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object GeneralServiceFactory : (Scope, DefinitionParameters) -> GeneralRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): GeneralRepo {
        return GeneralRepo(
            scope.androidContext(),
            scope.get<GeneralApi>()
        )
    }
}
