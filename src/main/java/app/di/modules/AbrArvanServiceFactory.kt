/*
 * Builds the AbrArvanRepo singleton for Koin from the Android context and the AbrArvanApi resolved
 * in the same scope. The definition parameters go unused, so callers cannot vary the instance.
 */
package app.di.modules

import app.media.repository.AbrArvanRepo
import ir.braderio.teentaak.data.remote.AbrArvanApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AbrArvanServiceFactory : (Scope, DefinitionParameters) -> AbrArvanRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): AbrArvanRepo {
        return AbrArvanRepo(
            scope.androidContext(),
            scope.get<AbrArvanApi>()
        )
    }
}
