package app.download

/**
 * Settings handed to Downloader.initialize.
 */
class DownloaderConfig private constructor(
    /**
     * When true, a new download picks up the partial file that an earlier one left at the same
     * target (after a failure or the app's exit) and asks the server only for the rest; when
     * false, it starts over.
     */
    val enabled: Boolean
) {

    class Builder internal constructor() {
        private var enabled = false

        fun setEnabled(enabled: Boolean): Builder {
            this.enabled = enabled
            return this
        }

        fun build(): DownloaderConfig = DownloaderConfig(enabled)
    }

    companion object {
        fun newBuilder(): Builder = Builder()
    }
}
