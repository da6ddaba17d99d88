/*
 * Handles a failed cutout stream. It dismisses and clears the fragment's dialog, re-enables the go
 * button, dismisses the wait dialog and shows a short centered error toast.
 */
package com.sysalor.editor.fragment.cutout

import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import io.reactivex.functions.Consumer

class CutoutGoErrorConsumer(
    private val fragment: CutoutFragment
) : Consumer<Throwable?> {
    override fun accept(throwable: Throwable?) {
        fragment.dialog?.dismiss()
        fragment.dialog = null
        val iv_go = fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_go)
        iv_go.isEnabled = true
        fragment.dismissCutoutImageWaitDialog()
        ToastUtil.shortCenter(R.string.picture_cut_2)
    }
}
