package app.download.http

/**
 * Shared HTTP worker; callers create the single instance on first use and run their transfer
 * inside it.
 */
class Downloader {
    companion object {
        var instance: Downloader? = null
    }
}
