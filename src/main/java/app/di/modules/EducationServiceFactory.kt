/*
 * Creates EducationRepo for ServiceRegistrar's singleton binding. It wires in the application
 * context and the EducationApi that Koin resolves when the repository is first requested.
 */
package app.di.modules

import app.media.repository.EducationRepo
import ir.braderio.teentaak.data.remote.EducationApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object EducationServiceFactory : (Scope, DefinitionParameters) -> EducationRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): EducationRepo {
        return EducationRepo(
            scope.androidContext(),
            scope.get<EducationApi>()
        )
    }
}
