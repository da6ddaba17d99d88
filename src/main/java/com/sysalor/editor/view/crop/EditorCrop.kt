package com.sysalor.editor.view.crop

import android.graphics.Bitmap
import android.graphics.RectF
import android.net.Uri
import com.yalantis.ucrop.callback.BitmapCropCallback
import com.yalantis.ucrop.callback.OverlayViewChangeListener
import com.yalantis.ucrop.view.CropImageView
import com.yalantis.ucrop.view.OverlayView
import com.yalantis.ucrop.view.TransformImageView
import com.yalantis.ucrop.view.UCropView

/**
 * The editor's handle on a UCropView: free or fixed aspect ratio, frame/grid look, the crop size
 * in image pixels (with a listener) and saving the cropped image to the output URI.
 */
class EditorCrop(private val cropView: UCropView) {

    private val cropImageView = cropView.cropImageView
    private val overlayView = cropView.overlayView
    private var sizeChangeListener: ((Int, Int) -> Unit)? = null

    /** True while a fixed aspect ratio is set (setCropAspectRatio), false for free crop. */
    var isFixedCropMode = false
        private set

    init {
        cropImageView.isScaleEnabled = true
        cropImageView.isRotateEnabled = false
        // The overlay's frame still drives the image view; the size listener is told as well.
        overlayView.setOverlayViewChangeListener(object : OverlayViewChangeListener {
            override fun onCropRectUpdated(cropRect: RectF) {
                cropImageView.setCropRect(cropRect)
                notifySize()
            }
        })
    }

    private fun notifySize() {
        val size = getSize()
        sizeChangeListener?.invoke(size[0], size[1])
    }

    fun setShowCropFrame(show: Boolean) = overlayView.setShowCropFrame(show)

    fun setShowCropGrid(show: Boolean) = overlayView.setShowCropGrid(show)

    fun setDimmedColor(color: Int) = overlayView.setDimmedColor(color)

    fun setSizeChangeListener(listener: (Int, Int) -> Unit) {
        sizeChangeListener = listener
    }

    fun setTransformImageListener(listener: TransformImageView.TransformImageListener) {
        cropImageView.setTransformImageListener(listener)
    }

    fun setImageUri(inputUri: Uri, outputUri: Uri?) {
        try {
            cropImageView.setImageUri(inputUri, outputUri)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Free crop: the frame can take any shape, starting from the image's own ratio. */
    fun resetAspectRatio() {
        isFixedCropMode = false
        overlayView.freestyleCropMode = OverlayView.FREESTYLE_CROP_MODE_ENABLE
        cropImageView.targetAspectRatio = CropImageView.SOURCE_IMAGE_ASPECT_RATIO
        cropImageView.setImageToWrapCropBounds()
        notifySize()
    }

    /**
     * Fixed crop at [ratio] (width / height); [maxScaleMultiplier] limits how far the image can be
     * zoomed in the frame.
     */
    fun setCropAspectRatio(ratio: Float, maxScaleMultiplier: Int) {
        isFixedCropMode = true
        overlayView.freestyleCropMode = OverlayView.FREESTYLE_CROP_MODE_DISABLE
        cropImageView.setMaxScaleMultiplier(maxScaleMultiplier.toFloat())
        cropImageView.targetAspectRatio = ratio
        cropImageView.setImageToWrapCropBounds()
        notifySize()
    }

    fun targetAspectRatio(): Float = cropImageView.targetAspectRatio

    /** Drops the result size limit. */
    fun clearMaxSize() {
        cropImageView.setMaxResultImageSizeX(0)
        cropImageView.setMaxResultImageSizeY(0)
    }

    /** Lays the frame out again for the current view size and fits the image into it. */
    fun resetSizeChange() {
        overlayView.setupCropBounds()
        cropImageView.setImageToWrapCropBounds()
        notifySize()
    }

    /** Width and height of the crop area in image pixels. */
    fun getSize(): IntArray {
        val rect = overlayView.cropViewRect
        val scale = cropImageView.currentScale
        if (scale <= 0f || rect.isEmpty) return intArrayOf(0, 0)
        return intArrayOf(Math.round(rect.width() / scale), Math.round(rect.height() / scale))
    }

    fun saveImage(format: Bitmap.CompressFormat, onSuccess: (Uri) -> Unit, onFailure: (Throwable) -> Unit) {
        cropImageView.cropAndSaveImage(format, 100, object : BitmapCropCallback {
            override fun onBitmapCropped(resultUri: Uri, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int) {
                onSuccess(resultUri)
            }

            override fun onCropFailure(t: Throwable) {
                onFailure(t)
            }
        })
    }
}
