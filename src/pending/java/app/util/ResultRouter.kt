package app.util

import app.result.ResultHandler
import g.l.a.e

class ResultRouter(
    private val onPrimarySuccess: () -> Unit,
    private val onSecondarySuccess: () -> Unit,
    private val onFailure: () -> Unit
) : ResultHandler {
    override fun dispatch(result: e) {
        // b is checked before c, so when both are set only onPrimarySuccess runs. Exactly one
        // callback runs per result.
        when {
            result.b -> onPrimarySuccess()
            result.c -> onSecondarySuccess()
            else -> onFailure()
        }
    }
}
