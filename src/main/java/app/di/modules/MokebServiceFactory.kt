/*
 * Creates MokebRepo for Koin from the Android context and the MokebApi in scope, ignoring
 * definition parameters. ServiceRegistrar keeps the created instance as a singleton.
 */
package app.di.modules

import app.media.repository.MokebRepo
import ir.braderio.teentaak.data.remote.MokebApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MokebServiceFactory : (Scope, DefinitionParameters) -> MokebRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): MokebRepo {
        return MokebRepo(
            scope.androidContext(),
            scope.get<MokebApi>()
        )
    }
}
