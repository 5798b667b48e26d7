package app.media.repository

/** Submits the upload parts held by the coroutine to the media api. */
internal suspend fun MediaRepository.MediaUploadFetch(coroutine: SubmitUploadMediaCoroutine) =
    getMediaApi().submitUploadMedia(
        coroutine.title, coroutine.description, coroutine.category, coroutine.tags,
        coroutine.part
    )
