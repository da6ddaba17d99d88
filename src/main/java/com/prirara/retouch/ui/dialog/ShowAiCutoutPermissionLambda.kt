/*
 * Wraps a Boolean callback as a function object, forwarding each call unchanged.
 */
package com.prirara.retouch.ui.dialog

internal class ShowAiCutoutPermissionLambda(private val request: (Boolean) -> Unit) : (Boolean) -> Unit {
    override fun invoke(isAgree: Boolean) {
        request
            .invoke(
                isAgree
            )
    }
}
