package app.download

/**
 * Bytes written so far, partial file included, and the file's full size (-1 while the server has
 * not told it).
 */
class DownloadProgress(val downloaded: Long, val total: Long)
