package app.util

import app.result.ResultHandler
import com.tbruyelle.rxpermissions2.Permission

class SecondaryResultRouter(
    private val onPrimarySuccess: () -> Unit,
    private val onSecondarySuccess: () -> Unit,
    private val onFailure: () -> Unit
) : ResultHandler {
    override fun dispatch(result: Permission) {
        // granted takes precedence over the rationale flag, and exactly one of the three callbacks runs for each result.
        when {
            result.granted -> onPrimarySuccess()
            result.shouldShowRequestPermissionRationale -> onSecondarySuccess()
            else -> onFailure()
        }
    }
}
