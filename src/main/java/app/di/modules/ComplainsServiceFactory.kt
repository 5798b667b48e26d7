/*
 * Builds ComplainsRepo from the androidContext and a ComplainsApi taken from the calling scope. It
 * ignores any parameters passed at injection time, so every consumer gets the same shared
 * repository.
 */
package app.di.modules

import app.media.repository.ComplainsRepo
import ir.braderio.teentaak.data.remote.ComplainsApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object ComplainsServiceFactory : (Scope, DefinitionParameters) -> ComplainsRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): ComplainsRepo {
        return ComplainsRepo(
            scope.androidContext(),
            scope.get<ComplainsApi>()
        )
    }
}
