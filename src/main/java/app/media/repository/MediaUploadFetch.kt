package app.media.repository

import app.media.repository.MediaRepository.SubmitUploadMediaCoroutine

/** Submits the upload parts held by the coroutine to the media api. */
internal suspend fun MediaRepository.MediaUploadFetch(coroutine: SubmitUploadMediaCoroutine) =
    getMediaApi().submitUploadMedia(
        coroutine.userId, coroutine.companyId, coroutine.title, coroutine.catId,
        coroutine.mediaFile
    )
