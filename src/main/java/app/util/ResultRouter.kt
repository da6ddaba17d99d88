package app.util

import app.result.ResultHandler
import com.tbruyelle.rxpermissions2.Permission

class ResultRouter(
    private val onPrimarySuccess: () -> Unit,
    private val onSecondarySuccess: () -> Unit,
    private val onFailure: () -> Unit
) : ResultHandler {
    override fun dispatch(result: Permission) {
        // granted is checked before the rationale flag, so when both are set only onPrimarySuccess runs. Exactly one
        // callback runs per result.
        when {
            result.granted -> onPrimarySuccess()
            result.shouldShowRequestPermissionRationale -> onSecondarySuccess()
            else -> onFailure()
        }
    }
}
