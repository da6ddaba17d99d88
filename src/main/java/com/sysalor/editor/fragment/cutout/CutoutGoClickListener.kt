/*
 * Runs a manual cutout once the user has marked the image. It disables the go button and shows a
 * loading dialog that cannot be cancelled. A coroutine then takes the stroke mask and a copy of
 * the doodle bitmap on the IO dispatcher, redraws the view and passes both bitmaps to
 * AIServiceWrap.manualCut. The result is handled on the main thread by CutoutGoSuccessConsumer or
 * CutoutGoErrorConsumer. With no marks, it re-enables the button and shows a hint toast.
 */
package com.sysalor.editor.fragment.cutout

import android.graphics.Bitmap
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.dialog.LoadingDialog
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class CutoutGoClickListener(
    private val fragment: CutoutFragment
) : View.OnClickListener {

    override fun onClick(view: View) {
        if (fragment.doodleView?.isScrolling() == true) {
            return
        }
        if (fragment.doodleView?.isModified() == true) {
            //扣图
            //禁用按钮，不能重复点击
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_go).isEnabled = false
            //显示loading
            fragment.dialog = LoadingDialog.newInstance(false)
            fragment.dialog?.isCancelable = false
            fragment.dialog?.show(
                fragment.parentFragmentManager,
                "loadingDialog"
            )
            fragment.launch {
                var bitmap: Bitmap? = null
                var maskBitmap: Bitmap? = null
                // The order matters here. The mask is read before clearCutoutTrace wipes the
                // strokes, and the doodle bitmap is refreshed before it is copied.
                withContext(Dispatchers.IO) {
                    //获取手势编辑图片
                    maskBitmap = fragment.doodleView?.tracesBitmap
                    //清除涂抹的内容
                    fragment.doodleView?.clearCutoutTrace()
                    //获取抠图用的Bitmap
                    fragment.doodleView?.refreshDoodleBitmap(true)
                    bitmap = BitmapUtil.copy(fragment.doodleView?.doodleBitmap)
                }
                //刷新视图
                fragment.doodleView?.refreshWithBackground()
                val observable = AIServiceWrap.manualCut(bitmap, maskBitmap)
                // If compositeDisposable is null, Kotlin skips evaluating the argument, so no
                // subscription is made at all.
                fragment.compositeDisposable?.add(
                    observable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                            CutoutGoSuccessConsumer(fragment),
                            CutoutGoErrorConsumer(fragment),
                            Action { }
                        )
                )
            }
        } else {
            fragment.requireView().findViewById<AppCompatImageView>(R.id.iv_go).isEnabled = true
            ToastUtil.longCenter(R.string.picture_cut_2)
        }
    }
}
