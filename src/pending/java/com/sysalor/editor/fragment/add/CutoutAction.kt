package com.sysalor.editor.fragment.add

import android.graphics.Bitmap
import android.view.View
import com.sysalor.editor.R
import io.reactivex.internal.functions.Functions

internal class CutoutAction(
    private val fragment: AddFragment,
    private val bitmap: Bitmap
) :
    (Boolean) -> Unit {
    /**
     * true uses serviceCutoutImage, false uses tlSmartCut.
     */
    override fun invoke(result: Boolean) {
        val cutout: q.a.l<Bitmap> = if (result) {
            fragment.viewModel.serviceCutoutImage(bitmap)
        } else {
            fragment.viewModel.tlSmartCut(bitmap)
        }

        // Uses view?, so nothing is shown when the fragment has no view; either consumer hides it
        // again.
        val viewLoading = fragment.view?.findViewById<View>(R.id.view_loading)
        viewLoading?.visibility = View.VISIBLE

        val disposable = cutout.w(q.a.g0.a.b)
            .p(q.a.y.a.a.a())
            .q(MaskResultMapper())
            .u(
                CutoutSuccessConsumer(fragment),
                CutoutErrorConsumer(fragment),
                Functions.c,
                Functions.d
            )

        // Kept only when compositeDisposable exists; with a null set the disposable is not stored.
        fragment.compositeDisposable?.b(disposable)
    }
}
