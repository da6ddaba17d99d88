package app.util

import app.result.ResultHandler
import com.tbruyelle.rxpermissions2.Permission
import io.reactivex.functions.Consumer

class ResultConsumer<T>(
    private val handler: ResultHandler
) : Consumer<T> {
    override fun accept(t: T) {
        // Values that are not a Permission throw ClassCastException from accept.
        handler.dispatch(t as Permission)
    }
}
