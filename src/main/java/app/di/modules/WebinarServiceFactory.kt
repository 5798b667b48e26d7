/*
 * Constructs WebinarRepository with the Android context and the WebinarApi obtained from the
 * scope. It serves the single definition that ServiceRegistrar registers under WebinarRepository.
 */
package app.di.modules

import app.media.repository.WebinarRepository
import ir.braderio.teentaak.data.remote.WebinarApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WebinarServiceFactory : (Scope, DefinitionParameters) -> WebinarRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): WebinarRepository {
        return WebinarRepository(
            scope.androidContext(),
            scope.get<WebinarApi>()
        )
    }
}
