/*
 * Creates StreamingRepo from the Android context and StreamingApi. Koin runs this only when
 * StreamingRepo is first requested and then serves the cached singleton.
 */
package app.di.modules

import app.media.repository.StreamingRepo
import ir.braderio.teentaak.data.remote.StreamingApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object StreamingServiceFactory : (Scope, DefinitionParameters) -> StreamingRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): StreamingRepo {
        return StreamingRepo(
            scope.androidContext(),
            scope.get<StreamingApi>()
        )
    }
}
