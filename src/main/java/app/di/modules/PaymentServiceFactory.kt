/*
 * Supplies PaymentRepo, built from the application context and the PaymentApi taken from the
 * scope. Koin calls invoke lazily, on the first request for PaymentRepo.
 */
package app.di.modules

import app.media.repository.PaymentRepo
import ir.braderio.teentaak.data.remote.PaymentApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object PaymentServiceFactory : (Scope, DefinitionParameters) -> PaymentRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): PaymentRepo {
        return PaymentRepo(
            scope.androidContext(),
            scope.get<PaymentApi>()
        )
    }
}
