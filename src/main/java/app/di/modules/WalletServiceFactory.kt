/*
 * Builds WalletRepository from the application context and WalletApi. If WalletApi has no Koin
 * definition, the lookup fails when WalletRepository is first injected, not at startup.
 */
package app.di.modules

import app.media.repository.WalletRepository
import ir.braderio.teentaak.data.remote.WalletApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object WalletServiceFactory : (Scope, DefinitionParameters) -> WalletRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): WalletRepository {
        return WalletRepository(
            scope.androidContext(),
            scope.get<WalletApi>()
        )
    }
}
