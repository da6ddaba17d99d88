package app.util

import app.result.ResultHandler
import g.l.a.e

class SecondaryResultRouter(
    private val onPrimarySuccess: () -> Unit,
    private val onSecondarySuccess: () -> Unit,
    private val onFailure: () -> Unit
) : ResultHandler {
    override fun dispatch(result: e) {
        // b takes precedence over c, and exactly one of the three callbacks runs for each result.
        when {
            result.b -> onPrimarySuccess()
            result.c -> onSecondarySuccess()
            else -> onFailure()
        }
    }
}
