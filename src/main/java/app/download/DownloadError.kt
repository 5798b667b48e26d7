package app.download

/**
 * Why a download failed: a connection or file error, or an HTTP status other than 2xx.
 */
class DownloadError(val exception: Exception)
