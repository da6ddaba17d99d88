package app.result

import com.tbruyelle.rxpermissions2.Permission

/**
 * Receives the outcome of one runtime permission request.
 */
interface ResultHandler {
    fun dispatch(result: Permission)
}
