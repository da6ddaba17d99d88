package app.material

import io.reactivex.functions.Function
import q.a.l

object ListToObservable : Function<List<Any>, l<Any>> {
    /**
     * The list is handed to l.k as it is, with no null or empty check.
     */
    override fun apply(t: List<Any>): l<Any> = l.k<Any>(t)
}
