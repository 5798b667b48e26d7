/*
 * Creates the AuthenticationRepo that ServiceRegistrar binds as a singleton, from the Android
 * context and AuthenticationApi. Koin keeps the first result, so later injections share it.
 */
package app.di.modules

import app.media.repository.AuthenticationRepo
import ir.braderio.teentaak.data.remote.AuthenticationApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AuthServiceFactory : (Scope, DefinitionParameters) -> AuthenticationRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): AuthenticationRepo {
        return AuthenticationRepo(
            scope.androidContext(),
            scope.get<AuthenticationApi>()
        )
    }
}
