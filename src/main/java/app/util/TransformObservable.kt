package app.util

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Runs the upstream on the IO scheduler and delivers its items on the main thread.
 */
fun <T> transformObservable(upstream: Observable<T>): Observable<T> =
    upstream.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
