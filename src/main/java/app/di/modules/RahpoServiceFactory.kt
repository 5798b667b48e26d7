/*
 * Constructs RahpoRepo with the Android context and the RahpoApi from the scope. ServiceRegistrar
 * binds it as a single, so every injection of RahpoRepo reuses one instance.
 */
package app.di.modules

import app.media.repository.RahpoRepo
import ir.braderio.teentaak.data.remote.RahpoApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object RahpoServiceFactory : (Scope, DefinitionParameters) -> RahpoRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): RahpoRepo {
        return RahpoRepo(
            scope.androidContext(),
            scope.get<RahpoApi>()
        )
    }
}
