/*
 * Logs msg at debug level through Timber under tag, with null logged as empty.
 */
package app.util

import timber.log.Timber

fun log(tag: String, msg: String?) {
    Timber.tag(tag).d(msg.orEmpty())
}
