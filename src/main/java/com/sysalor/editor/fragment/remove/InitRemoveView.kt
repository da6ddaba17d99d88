/*
 * Builds the fragment's remove view from the image URI in its arguments, configures it, adds it to
 * the container and finally applies the current menu. The bitmap is decoded on the IO dispatcher
 * while a loading view shows, and an unusable result finishes the activity instead. A listener on
 * the view keeps the undo, redo and confirm buttons in step with its history and sets the first
 * brush size from the seek bar once the view is ready. A long press toggles showing the original
 * image.
 */
package com.sysalor.editor.fragment.remove

import android.graphics.Bitmap
import androidx.core.view.isVisible
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ColorUtil
import com.sysalor.editor.R
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.view.remove.RemoveColor
import com.sysalor.editor.view.remove.RemovePen
import com.sysalor.editor.view.remove.RemoveShape
import com.sysalor.editor.view.remove.RemoveView
import com.sysalor.editor.view.remove.core.IRemove
import com.sysalor.editor.view.remove.core.IRemoveListener
import com.sysalor.editor.view.remove.gesture.OnMoveTouchGestureListener
import com.sysalor.editor.view.remove.gesture.OnTouchGestureListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun RemoveBrushFragment.initRemoveView() {
    view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
    // Reading the arguments and decoding both run off the main thread, and the URI is stored on
    // the fragment as a side effect.
    resultBitmap = withContext(Dispatchers.IO) {
        imageUri = arguments?.getParcelable("intent_image_uri")
        BitmapUtil.decodeAndCorrectDirection(activity, imageUri)
    }
    // On this path no view is built and the loading view is never hidden.
    if (!resultBitmap.isUseful()) {
        activity?.finish()
        return
    }
    view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
    removeView = RemoveView(context, resultBitmap, true, object : IRemoveListener {
        override fun onRefresh(canUndo: Boolean, canRedo: Boolean) {
            view?.findViewById<ImageView>(R.id.iv_undo)?.isSelected = canUndo
            view?.findViewById<ImageView>(R.id.iv_redo)?.isSelected = canRedo

            // A null view counts as not touching.
            val isTouching = removeView?.isTouching() ?: false

            // Only in status 1 is the confirm button managed here: it shows when anything can be
            // undone or redone and no touch is in progress.
            if (currentStatus == 1) {
                val showConfirm = canUndo || canRedo
                view?.findViewById<AppCompatImageView>(R.id.iv_go)?.let { it.isVisible = showConfirm && !isTouching }
            }
        }

        override fun onSaved(
            iRemove: IRemove,
            saveBitmap: Bitmap?,
            callback: Runnable?
        ) {
        }

        override fun onReady(removeView: IRemove) {
            val seekBar = requireView().findViewById<SeekBar>(R.id.sb_brush_size)

            // the brush size offset depends on the current menu
            removeView.setSize(
                when (currentStatus) {
                    2 -> {
                        seekBar.progress + 75f
                    }
                    3 -> {
                        seekBar.progress + 50f
                    }
                    else -> {
                        seekBar.progress.toFloat()
                    }
                }
            )
        }
    }, null)

    // Hardness starts at a fixed 60, while alpha is taken from the opacity slider's current
    // progress.
    removeView?.setCloneHardness(60)
    removeView?.setCloneAlpha(requireView().findViewById<SeekBar>(R.id.sb_opacity_size).progress)
    removeView?.setEnableTouch(true)
    removeView?.currentMode = RemoveView.Mode.REMOVE_OBJECT
    removeView?.setPen(RemovePen.BRUSH)
    removeView?.setShape(RemoveShape.HAND_WRITE)
    removeView?.setEnableOnlyScale(false)
    removeView?.enableZoomer(true)
    removeView?.setIsDrawableOutside(false)
    // The brush color is the accent color at 75% alpha.
    val newColor = ColorUtil.adjustAlpha(ContextCompat.getColor(requireContext(), R.color.e_app_accent), 0.75f)
    removeView?.setColor(RemoveColor(newColor))
    // Brush touches and move gestures use separate detectors; the eraser detector is bound later
    // by the eraser button.
    removeView?.bindTouchDetector(RemovePen.BRUSH, TouchDetector(context, OnTouchGestureListener(removeView)))
    removeView?.setMoveTouchDetector(TouchDetector(context, OnMoveTouchGestureListener(removeView)))

    // The view is added only after it is configured, filling the container.
    requireView().findViewById<FrameLayout>(R.id.fl_container).addView(
        removeView,
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )

    // With the fragment as lifecycle owner, updates stop once it is destroyed; while pressed the
    // original shows and the zoomer is off, and release restores both.
    removeView?.longPressLiveData?.observe(this, Observer {
        removeView?.setShowOriginal(it)
        removeView?.enableZoomer(!it)
        if (currentStatus == 1) {
            // In status 1 the confirm button hides during the press and returns on release only if
            // the view is modified.
            view?.findViewById<AppCompatImageView>(R.id.iv_go)?.let { goView -> goView.isVisible = removeView?.isModified() == true && !it }
        }
    })

    // The menu is switched last so the current status applies to the finished view.
    switchMenu(currentStatus)
}
