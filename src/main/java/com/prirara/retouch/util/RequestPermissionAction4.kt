/*
 * A singleton callback with no parameters that does nothing when invoked.
 */
package com.prirara.retouch.util

object RequestPermissionAction4 : () -> Unit {
    override fun invoke() = Unit
}
