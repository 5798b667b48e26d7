/*
 * Builds ConsultRepository from the Android context and ConsultApi. ServiceRegistrar does not
 * declare ConsultApi, so it has to come from another module loaded into the same Koin application.
 */
package app.di.modules

import app.media.repository.ConsultRepository
import ir.braderio.teentaak.data.remote.ConsultApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ConsultServiceFactory : (Scope, DefinitionParameters) -> ConsultRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): ConsultRepository {
        return ConsultRepository(
            scope.androidContext(),
            scope.get<ConsultApi>()
        )
    }
}
