package app.rx

import io.reactivex.SingleTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Subscribes on the IO scheduler and delivers the result on the main thread.
 */
fun <T> normalSingleSchedulers(): SingleTransformer<T, T> = SingleTransformer {
    it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
}
