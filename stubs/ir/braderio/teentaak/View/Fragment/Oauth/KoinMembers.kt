// Stand-in for three obscured members of Koin 2 (served) that WaitingCodeFragment calls on the
// container getKoin() gives: `.f().i().e(UserRepo::class, null, null)`. They hand on to
// Koin: f gives the container's scope registry, i that registry's root scope, and e resolves an
// instance of the given class there (no qualifier, no parameters when null).
package ir.braderio.teentaak.View.Fragment.Oauth

import org.koin.core.Koin
import org.koin.core.annotation.KoinInternal
import org.koin.core.parameter.ParametersDefinition
import org.koin.core.qualifier.Qualifier
import org.koin.core.registry.ScopeRegistry
import org.koin.core.scope.Scope
import kotlin.reflect.KClass

@OptIn(KoinInternal::class)
internal fun Koin.f(): ScopeRegistry = scopeRegistry

internal fun ScopeRegistry.i(): Scope = rootScope

internal fun <T : Any> Scope.e(clazz: KClass<T>, qualifier: Qualifier?, parameters: ParametersDefinition?): T =
    get(clazz, qualifier, parameters)
