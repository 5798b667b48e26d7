/*
 * Produces UserRepo from the Android context and the UserApi in scope. Definition parameters are
 * ignored, and ServiceRegistrar keeps one shared instance.
 */
package app.di.modules

import app.media.repository.UserRepo
import ir.braderio.teentaak.data.remote.UserApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object UserServiceFactory : (Scope, DefinitionParameters) -> UserRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): UserRepo {
        return UserRepo(
            scope.androidContext(),
            scope.get<UserApi>()
        )
    }
}
