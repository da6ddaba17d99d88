package app.material

import io.reactivex.functions.Function
import io.reactivex.Observable

object ListToObservable : Function<List<Any>, Observable<Any>> {
    /**
     * The list is handed to Observable.fromIterable as it is, with no null or empty check.
     */
    override fun apply(t: List<Any>): Observable<Any> = Observable.fromIterable(t)
}
