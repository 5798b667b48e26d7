/*
 * Supplies Koin with an AnalyzerRepo made from the application context and the AnalyzerApi found
 * in the scope. Resolution throws if either the context or that Api was never registered.
 */
package app.di.modules

import app.media.repository.AnalyzerRepo
import ir.braderio.teentaak.data.remote.AnalyzerApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object AnalyzerServiceFactory : (Scope, DefinitionParameters) -> AnalyzerRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): AnalyzerRepo {
        return AnalyzerRepo(
            scope.androidContext(),
            scope.get<AnalyzerApi>()
        )
    }
}
