package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import android.support.v4.media.session.MediaSessionCompat
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import app.ad.listener.SimpleAdListener
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.view.remove.RemovePen
import com.sysalor.editor.view.remove.gesture.OnEraserTouchGestureListener
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class RemoveBrushFragment : BaseRemoveFragment() {

    private inner class BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Clicks are ignored while a touch is in progress, so pen and menu state never change
            // mid-stroke.
            if (isTouching()) return
            activity?.onBackPressed()
        }
    }

    private inner class CloneEraserClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isTouching()) return
            val clStampPaint =
                requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_paint)
            clStampPaint.isSelected = false

            val clStampEraser = requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_eraser)
            clStampEraser.isSelected = true

            // The pen is set before its touch detector is bound under the same key.
            removeView?.setPen(RemovePen.ERASER)
            val detector = OnEraserTouchGestureListener(removeView)
                .let { TouchDetector(context, it) }

            removeView?.bindTouchDetector(RemovePen.ERASER, detector)
        }
    }

    private inner class ClonePaintClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isTouching()) return
            val clStampPaint =
                requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_paint)
            clStampPaint.isSelected = true

            val clStampEraser = requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_eraser)
            clStampEraser.isSelected = false

            initCloneStamp()
        }
    }

    private inner class MenuToggleClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            val cl = view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)
            cl?.run {
                // True is passed exactly when the menu is not VISIBLE, so each click flips it.
                MediaSessionCompat.T0(this, visibility != View.VISIBLE)
            }
        }
    }

    private inner class SizeMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            view?.findViewById<AppCompatImageView>(R.id.iv_clone_stamp_menu_content)
                ?.setImageResource(R.drawable.e_ic_clone_stamp_size)
            view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)?.let { MediaSessionCompat.T0(it, false) }
            view?.findViewById<SeekBar>(R.id.sb_hardness_size)?.let { MediaSessionCompat.T0(it, false) }
            view?.findViewById<SeekBar>(R.id.sb_opacity_size)?.let { MediaSessionCompat.T0(it, false) }
            // Only the brush size bar gets true; the menu and the other two bars get false.
            view?.findViewById<SeekBar>(R.id.sb_brush_size)?.let { MediaSessionCompat.T0(it, true) }
        }
    }

    private inner class HardnessMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            view?.findViewById<AppCompatImageView>(R.id.iv_clone_stamp_menu_content)
                ?.setImageResource(R.drawable.e_ic_clone_stamp_hardness)
            view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)?.let { MediaSessionCompat.T0(it, false) }
            view?.findViewById<SeekBar>(R.id.sb_hardness_size)?.let { MediaSessionCompat.T0(it, true) }
            view?.findViewById<SeekBar>(R.id.sb_opacity_size)?.let { MediaSessionCompat.T0(it, false) }
            view?.findViewById<SeekBar>(R.id.sb_brush_size)?.let { MediaSessionCompat.T0(it, false) }
        }
    }

    private inner class OpacityMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            view?.findViewById<AppCompatImageView>(R.id.iv_clone_stamp_menu_content)
                ?.setImageResource(R.drawable.e_ic_clone_stamp_opacity)
            view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)?.let { MediaSessionCompat.T0(it, false) }
            view?.findViewById<SeekBar>(R.id.sb_hardness_size)?.let { MediaSessionCompat.T0(it, false) }
            view?.findViewById<SeekBar>(R.id.sb_opacity_size)?.let { MediaSessionCompat.T0(it, true) }
            view?.findViewById<SeekBar>(R.id.sb_brush_size)?.let { MediaSessionCompat.T0(it, false) }
        }
    }

    /**
     * When the ad closes, the last saved mask bitmap is exported again; nothing happens if none
     * was saved.
     */
    private inner class AdListenerConfig : (SimpleAdListener) -> Unit {
        override fun invoke(simpleAdListener: SimpleAdListener) {
            simpleAdListener.onAdClose {
                maskBitmap?.let {
                    ExportServiceWrap.exportImage(
                        requireActivity(),
                        rewardRequestCode,
                        it
                    )
                }
            }
        }
    }

    // Emits the current source bitmap together with the painted mask
    private fun getInputBitmaps(): Observable<Pair<Bitmap, Bitmap>> = Observable.create { emitter ->
        val topItem = removeView?.topItem
        // With no top item nothing is emitted; the stream ends with an error.
        if (topItem == null) {
            if (!emitter.isDisposed) {
                emitter.onError(Throwable("top item is null"))
            }
            return@create
        }
        try {
            // Bitmap.copy gives a new mutable ARGB_8888 bitmap, so the top item's background is a
            // separate bitmap from removeView's.
            val sourceBitmap = removeView?.bitmap?.copy(Bitmap.Config.ARGB_8888, true)
            // The background is assigned before the validity check, so the top item keeps this
            // copy even when the emitter then errors.
            topItem.background = sourceBitmap
            val mask = removeView?.maskBitmap
            if (!mask.isUseful() || !sourceBitmap.isUseful()) {
                emitter.onError(Throwable("bitmap is invalid"))
                return@create
            }
            if (!emitter.isDisposed) {
                // Only reached once both bitmaps pass isUseful, which the non-null assertions rely
                // on.
                emitter.onNext(Pair(sourceBitmap!!, mask!!))
            }
        } catch (e: Throwable) {
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
        }
    }

    private suspend fun export() {
        val viewLoading = view?.findViewById<View>(R.id.view_loading)
        viewLoading?.let { MediaSessionCompat.T0(it, true) }
        withContext(Dispatchers.IO) {
            // If save returns null, nothing is written or exported; execution continues after
            // withContext.
            val maskBitmap = removeView?.save() ?: return@withContext

            // Kept on the fragment so the ad-close callback can export the same bitmap again.
            this@RemoveBrushFragment.maskBitmap = maskBitmap
            // The bitmap is written only when imageUri is set, to that URI's path.
            imageUri?.let { BitmapUtil.saveBitmap(maskBitmap, it.path) }

            // Saving and writing stay on IO; only the export call runs on Main.
            withContext(Dispatchers.Main) {
                ExportServiceWrap.exportImage(
                    requireActivity(),
                    rewardRequestCode, maskBitmap
                )
            }
        }
        view?.findViewById<View>(R.id.view_loading)?.let { MediaSessionCompat.T0(it, false) }
    }

    /**
     * After 30000 ms (30 s) this disposes compositeDisposable3 and calls inpaint(false);
     * cancelling the coroutine during the delay skips all of it.
     */
    private suspend fun countDown() {
        delay(30000L)
        compositeDisposable3.dispose()
        context?.analysis("消除超时退出")
        inpaint(false)
    }

    /**
     * The paint pen uses the same gesture listener type as the eraser; only the pen key differs.
     */
    private fun initCloneStamp() {
        removeView?.apply {
            setPen(RemovePen.PAINT)
            val touchDetector = requireContext().run {
                TouchDetector(this, OnEraserTouchGestureListener(removeView))
            }
            bindTouchDetector(RemovePen.PAINT, touchDetector)
        }
    }
}
