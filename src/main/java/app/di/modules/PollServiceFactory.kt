/*
 * Makes PollRepo from the Android context and the PollApi resolved through Koin. The
 * DefinitionParameters argument is never read, so injecting with parameters changes nothing.
 */
package app.di.modules

import app.media.repository.PollRepo
import ir.braderio.teentaak.data.remote.PollApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PollServiceFactory : (Scope, DefinitionParameters) -> PollRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): PollRepo {
        return PollRepo(
            scope.androidContext(),
            scope.get<PollApi>()
        )
    }
}
