package app.di.modules

import app.main.data.repository.MediaRepository
import ir.braderio.teentaak.data.remote.MediaApi
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.DefinitionParameters
import org.koin.core.scope.Scope

/**
 * Builds the MediaRepository the media screens inject from MediaApi, the same Api that MediaServiceFactory feeds to
 * MediaRepo.
 */
internal object MediaRepositoryFactory : (Scope, DefinitionParameters) -> MediaRepository {
    override fun invoke(scope: Scope, params: DefinitionParameters): MediaRepository {
        return MediaRepository(
            scope.androidContext(),
            scope.get<MediaApi>()
        )
    }
}
