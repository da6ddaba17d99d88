/*
 * Holds a default name and path as process-wide mutable strings.
 */
package app.config

import android.annotation.SuppressLint

@SuppressLint("StaticFieldLeak")
object PathConfig {
    var defaultName: String = ""
    var defaultPath: String = ""
}
