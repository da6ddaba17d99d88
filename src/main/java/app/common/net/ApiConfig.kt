package app.common.net

/** The app's API server and whether requests are logged. */
object ApiConfig {
    var baseUrl = ""
    var isDebug = false
}
