/*
 * Starts a cutout of the given bitmap when invoked: true uses the view model's serviceCutoutImage,
 * false its tlSmartCut. The work is subscribed on the IO scheduler and observed on the main
 * thread, and its Disposable is added to the fragment's compositeDisposable.
 */
package com.sysalor.editor.fragment.add

import android.graphics.Bitmap
import android.view.View
import com.sysalor.editor.R
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

internal class CutoutAction(
    private val fragment: AddFragment,
    private val bitmap: Bitmap
) :
    (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        val cutout: Observable<Bitmap?> = if (result) {
            fragment.viewModel.serviceCutoutImage(bitmap)
        } else {
            fragment.viewModel.tlSmartCut(bitmap)
        }

        val viewLoading = fragment.view?.findViewById<View>(R.id.view_loading)
        // The loading view is shown before subscribing, and both consumers set it back to GONE
        // when the result or error arrives.
        viewLoading?.visibility = View.VISIBLE

        val disposable = cutout.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(ThrowableToNullMapper)
            .subscribe(
                CutoutSuccessConsumer(fragment),
                CutoutErrorConsumer(fragment)
            )

        fragment.compositeDisposable?.add(disposable)
    }
}
