package app.media.path

import android.os.Build

/**
 * From API 29 on, media is selected by relative path; before that, by the absolute `_data` path.
 */
object PathQueryHolder {
    /**
     * Picked once, on first access of the object; being a var, it can be replaced later.
     */
    var impl: PathQuery = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) QPathQuery() else LegacyPathQuery()
}
