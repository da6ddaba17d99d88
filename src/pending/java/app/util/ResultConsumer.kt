package app.util

import app.result.ResultHandler
import g.l.a.e
import io.reactivex.functions.Consumer

class ResultConsumer<T>(
    private val handler: ResultHandler
) : Consumer<T> {
    override fun accept(t: T) {
        // Values that are not of type e throw ClassCastException from accept.
        val result = t as e
        handler.dispatch(result)
    }
}
