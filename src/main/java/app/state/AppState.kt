/*
 * Process-wide mutable session values, read and written directly by callers.
 */
package app.state

object AppState {
    var token: String = ""
    var debugEnabled = false
    var userId: String = ""
    var vipEnabled = false
}
