/*
 * Builds MediaRepo from MediaApi and the Android context. MediaRepositoryFactory reads the same
 * MediaApi for MediaRepository, so both repositories call into one MediaApi definition.
 */
package app.di.modules

import app.media.repository.MediaRepo
import ir.braderio.teentaak.data.remote.MediaApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

internal object MediaServiceFactory : (Scope, DefinitionParameters) -> MediaRepo {
    override fun invoke(scope: Scope, params: DefinitionParameters): MediaRepo {
        return MediaRepo(
            scope.androidContext(),
            scope.get<MediaApi>()
        )
    }
}
