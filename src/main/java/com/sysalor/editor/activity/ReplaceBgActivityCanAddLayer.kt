/*
 * Exposes the activity's canAddLayer check as a function value, evaluated again on each call.
 */
package com.sysalor.editor.activity

internal class ReplaceBgActivityCanAddLayer(
    val activity: ReplaceBgActivity
) : () -> Boolean {
    override fun invoke(): Boolean {
        return activity.canAddLayer()
    }
}
