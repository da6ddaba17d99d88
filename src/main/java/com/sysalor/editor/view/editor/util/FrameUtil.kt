/*
 * Turns a template description into ready-made bitmaps for the editor: a background, a border
 * frame built from corner and edge patches, a mask, and the layers of a photo puzzle slot. Every
 * image goes through loadBitmap, which reads a file under the template directory when one exists
 * and otherwise opens the same relative path from the app assets. Background and puzzle images
 * then pass through an optional lookup-table filter and a blur, in that order. The functions keep
 * no state between calls. Missing arguments and images that fail to load lead to a fallback or a
 * null result.
 */
package com.sysalor.editor.view.editor.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader

import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.template.ImagePuzzleBean
import com.sysalor.editor.bean.template.PhotoPuzzleBean
import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.view.blur.util.BlurUtil
import com.sysalor.editor.view.editor.model.MaskData
import com.sysalor.editor.view.editor.model.PuzzleData
import com.brarazo.gles.GLImage
import com.brarazo.gles.filter.GLLookupFilter
import com.brarazo.gles.filter.GLLookupFilter00

class FrameUtil {
    companion object {
        /**
         * Loads a bitmap from "dirPath/path", reading the file if it exists and
         * falling back to the assets otherwise.
         */
        fun loadBitmap(context: Context, dirPath: String, path: String): Bitmap? {
            // The same relative string serves both lookups, so dirPath has to work both as a
            // filesystem directory and as a folder inside assets; for example dirPath "frames/a"
            // with path "top.png" checks the file frames/a/top.png first and then the asset
            // frames/a/top.png.
            val p = "$dirPath/$path"
            try {
                // A file on disk takes precedence over an asset with the same path, and
                // BitmapUtil's decoded result is returned directly without trying the assets.
                if (FileUtil.isFileExist(p)) {
                    return BitmapUtil.decodeFile(context, p)
                }
                try {
                    // use closes the asset stream once decoding ends, even when decodeStream
                    // throws; a missing asset makes open throw an IOException, which the inner
                    // catch prints before the method falls through to null.
                    return context.assets.open(p).use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } catch (e: Throwable) {
                // The outer catch takes any Throwable, so errors from the file branch, such as an
                // OutOfMemoryError while decoding, also end in a printed stack trace and a null
                // result.
                e.printStackTrace()
            }
            return null
        }

        /**
         * Produces the template's background. A parseable, non-transparent backgroundColor wins
         * outright and is returned as a flat fill with no filter or blur. Otherwise the template's
         * background image is used if it loads, else sourceBg is scaled to cover a canvas of the
         * template's size; that result then gets the optional lookup filter and finally the blur.
         * Returns null at once when dirPath is null or empty or templateBean is null.
         */
        @JvmStatic
        fun createBackground(
            context: Context,
            dirPath: String?,
            templateBean: TemplateBean?,
            sourceBg: Bitmap
        ): Bitmap? {
            if (dirPath.isNullOrEmpty() || templateBean == null) {
                return null
            }
            // These float copies feed the cover calculation below, and toInt truncates them back
            // for the bitmap size.
            val width = templateBean.width.toFloat()
            val height = templateBean.height.toFloat()
            // After toInt the template width and height must be at least 1, since createBitmap
            // throws IllegalArgumentException for a zero or negative size and this method has no
            // try around it.
            var newBg: Bitmap? = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(newBg)
            canvas.drawColor(Color.TRANSPARENT)
            val bgColor = templateBean.backgroundColor
            var bgColorInt = Color.TRANSPARENT
            // Color.parseColor throws IllegalArgumentException for an unknown string; runCatching
            // swallows it and bgColorInt stays transparent, which sends the method into the image
            // branch. A colour that parses to exactly 0, such as "#00000000", cannot be told apart
            // from transparent and also takes the image branch.
            if (bgColor.isNullOrEmpty().not()) {
                kotlin.runCatching {
                    bgColorInt = Color.parseColor(bgColor)
                }
            }
            // The fill is the whole result in this branch, which skips the background image, the
            // lookup filter and the blur.
            if (bgColorInt != Color.TRANSPARENT) {
                canvas.drawColor(bgColorInt)
            } else {
                val imagePath = templateBean.backgroundImagePath
                var imagePathBitmap: Bitmap? = null
                if (imagePath.isNullOrEmpty().not()) {
                    kotlin.runCatching {
                        imagePathBitmap = loadBitmap(context, dirPath, imagePath)
                    }
                }
                // A loaded image replaces newBg outright at its own pixel size, so the result may
                // not match the template's width and height; the canvas stays bound to the earlier
                // bitmap, and nothing is drawn onto the loaded image.
                if (imagePathBitmap.isUseful()) {
                    newBg = imagePathBitmap
                } else {
                    // Scale the source so that it covers the template, centered
                    val sourceWidth = sourceBg.width.toFloat()
                    val sourceHeight = sourceBg.height.toFloat()
                    val matrix = Matrix()
                    val targetWidth: Float
                    val targetHeight: Float
                    // In all four cases the source's shorter side is stretched to the template's
                    // longer side, keeping the aspect ratio, which always fills the canvas
                    // completely. Example: a 1000x500 template with an 800x400 source takes the
                    // inner else branch, giving targetWidth 1000/400*800 = 2000 and targetHeight
                    // 1000.
                    if (width > height) {
                        if (sourceWidth < sourceHeight) {
                            targetHeight = width / sourceBg.width * (sourceBg.height * 1f)
                            targetWidth = width
                        } else {
                            targetWidth = width / sourceBg.height * (sourceBg.width * 1f)
                            targetHeight = width
                        }
                    } else {
                        if (sourceHeight < sourceWidth) {
                            targetWidth = height / sourceBg.height * (sourceBg.width * 1f)
                            targetHeight = height
                        } else {
                            targetHeight = height / sourceBg.width * (sourceBg.height * 1f)
                            targetWidth = height
                        }
                    }
                    // Because the target is at least as large as the canvas, these offsets are
                    // zero or negative; with the example above they are (1000-2000)/2 = -500 and
                    // (500-1000)/2 = -250.
                    val translateX = (width - targetWidth) / 2f
                    val translateY = (height - targetHeight) / 2f
                    // Translating first and then scaling about the translated origin keeps the
                    // source's top-left corner at (translateX, translateY) while it grows. In the
                    // example the source then spans -500 to 1500 horizontally and -250 to 750
                    // vertically, so its centre lands on the canvas centre (500, 250); scaling
                    // about (0, 0) instead would push the image off centre.
                    matrix.postTranslate(translateX, translateY)
                    matrix.postScale(
                        targetWidth / sourceBg.width,
                        targetHeight / sourceBg.height,
                        translateX,
                        translateY
                    )
                    // The canvas still draws into newBg in this branch, so the overflowing parts
                    // of the scaled source are clipped to the template size.
                    canvas.drawBitmap(sourceBg, matrix, null)
                }
                // The lookup filter works on whichever bitmap newBg now holds: the loaded
                // background image or the cropped source.
                val bitmapFrameMaterialId = templateBean.bgFilterMaterialId
                if (bitmapFrameMaterialId.isNullOrEmpty().not()) {
                    var bgFilterBitmap: Bitmap? = null
                    kotlin.runCatching {
                        bgFilterBitmap = loadBitmap(context, dirPath, bitmapFrameMaterialId)
                    }
                    if (bgFilterBitmap.isUseful()) {
                        // GLImage receives newBg and the chosen filter, and whatever save()
                        // returns replaces newBg; when the filter image is absent or fails
                        // isUseful, newBg continues unchanged to the blur.
                        val image = GLImage(context)
                        image.setImage(newBg)
                        // Square lookup tables use GLLookupFilter, others GLLookupFilter00
                        if (bgFilterBitmap!!.width == bgFilterBitmap!!.height) {
                            val filter = GLLookupFilter()
                            filter.setBitmap(bgFilterBitmap)
                            image.setFilter(filter)
                        } else {
                            val filter = GLLookupFilter00()
                            filter.setBitmap(bgFilterBitmap)
                            image.setFilter(filter)
                        }
                        newBg = image.save()
                    }
                }
                val bitmapBlurFilter = templateBean.bgBlurFilter

                // bgBlurFilter holds the blur amount as text. It must parse as a float, because
                // toFloat sits outside runCatching and a value such as "abc" would throw
                // NumberFormatException out of this method. An absent value passes 0.
                val blurFilter = if (bitmapBlurFilter.isNullOrEmpty().not()) {
                    templateBean.bgBlurFilter!!.toFloat()
                } else {
                    0F
                }
                // The blur is applied after the lookup filter, so it softens the filtered colours,
                // and rsBlur is called even when the amount is 0.
                newBg = BlurUtil.rsBlur(context, newBg!!, blurFilter)
            }
            return newBg
        }

        /**
         * Assembles a border of the given width and height from up to eight patch images named by
         * position. The corners are drawn at their scaled size, and the four edges are tiled to
         * fill the space between their corners. Everything runs inside one try, so any failure,
         * including a strip with no room left between two corners, yields null rather than a
         * partly built frame. Also returns null for a null or empty dirPath, a null framePatches
         * or an empty patch list.
         */
        @JvmStatic
        fun createFrame(
            context: Context,
            backgroundWidth: Int,
            backgroundHeight: Int,
            dirPath: String?,
            framePatches: FrameInfoBean?
        ): Bitmap? {
            try {
                if (dirPath.isNullOrEmpty() || framePatches == null) {
                    return null
                }
                // The frame canvas is exactly the background size, so every corner and edge offset
                // below is measured from it rather than from the design size stored in
                // framePatches.
                val newFrameBitmap =
                    Bitmap.createBitmap(backgroundWidth, backgroundHeight, Bitmap.Config.ARGB_8888)
                val canvas = Canvas(newFrameBitmap)
                canvas.drawColor(Color.TRANSPARENT)
                // One scale maps the patch design onto the background: the background's shorter
                // side divided by the design's matching side, with a square background using
                // heights. Example: a 1080x1920 background and a design 720 wide give 1080/720 =
                // 1.5, so every patch is scaled 1.5 times on both axes.
                val frameScale: Float = if (backgroundWidth < backgroundHeight) {
                    backgroundWidth.toFloat() / framePatches.width.toFloat()
                } else {
                    backgroundHeight.toFloat() / framePatches.height.toFloat()
                }

                // Each slot is overwritten by every entry for its position, so the last entry
                // wins, even when its image fails to load and leaves the slot null; a null slot is
                // simply not drawn.
                var left: Bitmap? = null
                var top: Bitmap? = null
                var right: Bitmap? = null
                var bottom: Bitmap? = null
                var leftTop: Bitmap? = null
                var leftBottom: Bitmap? = null
                var rightTop: Bitmap? = null
                var rightBottom: Bitmap? = null
                val framePatchesList = framePatches.framePatches
                // This check comes after the output bitmap is allocated, so an empty list returns
                // null rather than a blank transparent frame.
                if (framePatchesList.isEmpty()) {
                    return null
                }
                for (patches in framePatchesList) {
                    // Positions are matched as exact, case-sensitive strings; an entry with any
                    // other value is skipped without error.
                    when (patches.position) {
                        "left" -> {
                            left = loadBitmap(context, dirPath, patches.textureImage)
                            // apply runs only for a loaded bitmap. Inside it, this is the unscaled
                            // image, and the slot is reassigned to the copy scaled by frameScale;
                            // the other seven positions follow the same pattern.
                            left?.apply {
                                left = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale
                                )
                            }
                        }

                        "top" -> {
                            top = loadBitmap(context, dirPath, patches.textureImage)
                            top?.apply {
                                top = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }

                        "right" -> {
                            right = loadBitmap(context, dirPath, patches.textureImage)
                            right?.apply {
                                right = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }

                        "bottom" -> {
                            bottom = loadBitmap(context, dirPath, patches.textureImage)
                            bottom?.apply {
                                bottom = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }

                        "leftTop" -> {
                            leftTop = loadBitmap(context, dirPath, patches.textureImage)
                            leftTop?.apply {
                                leftTop = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }

                        "leftBottom" -> {
                            leftBottom = loadBitmap(context, dirPath, patches.textureImage)
                            leftBottom?.apply {
                                leftBottom = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }

                        "rightTop" -> {
                            rightTop = loadBitmap(context, dirPath, patches.textureImage)
                            rightTop?.apply {
                                rightTop = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }

                        "rightBottom" -> {
                            rightBottom = loadBitmap(context, dirPath, patches.textureImage)
                            rightBottom?.apply {
                                rightBottom = BitmapUtil.scaleBitmap(
                                    this,
                                    frameScale,
                                    frameScale,
                                )
                            }
                        }
                    }
                }

                // Later draws cover earlier ones. The order is the left corners, the left edge,
                // the right corners, the right edge, then the top and bottom edges last, so where
                // a corner is missing, the top or bottom strip lies over the end of the side
                // strip.
                leftTop?.apply {
                    canvas.drawBitmap(this, 0F, 0F, null)
                }

                leftBottom?.apply {
                    // leftBottom is offset by its own height so that its lower edge meets the
                    // canvas bottom; with backgroundHeight 1920 and a corner 90 high it is drawn
                    // at y = 1830.
                    canvas.drawBitmap(this, 0F, (backgroundHeight - height).toFloat(), null)
                }

                // Edges are tiled between the corners they adjoin
                left?.apply {
                    // The texture repeats in both directions. Because the shader fills a separate
                    // strip bitmap from (0, 0), the tiling always starts at the strip's own
                    // top-left corner rather than at the frame's corner.
                    val paint = Paint()
                    val shader =
                        BitmapShader(left!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    paint.shader = shader
                    // The four branches cover every combination of the two adjoining corners; a
                    // missing corner lets the strip run to that end of the canvas instead of
                    // stopping at the corner.
                    when {
                        // With both corners the strip spans exactly the gap between them; for
                        // example backgroundHeight 1920 with corners 90 and 120 high gives a strip
                        // 1710 high drawn from y 90 to 1800. A gap of zero or less makes
                        // createBitmap throw, and the whole frame becomes null.
                        leftTop != null && leftBottom != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    this.width,
                                    backgroundHeight - leftTop!!.height - leftBottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            // The destination rect has the same size as the strip, so drawBitmap
                            // copies it without rescaling; only the position differs between the
                            // branches.
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    leftTop!!.height.toFloat(),
                                    this.width.toFloat(),
                                    backgroundHeight - leftBottom!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        // Only the bottom corner exists, so the strip starts at y = 0 and stops
                        // where leftBottom begins.
                        leftTop == null && leftBottom != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    this.width,
                                    backgroundHeight - leftBottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    0f,
                                    this.width.toFloat(),
                                    backgroundHeight - leftBottom!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        // Only the top corner exists, so the strip starts below leftTop and runs
                        // to the canvas bottom.
                        leftTop != null && leftBottom == null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    this.width,
                                    backgroundHeight - leftTop!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    leftTop!!.height.toFloat(),
                                    this.width.toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                        else -> {
                            // No left corners: the strip covers the full height of the left side.
                            val newBitmap =
                                Bitmap.createBitmap(
                                    this.width,
                                    backgroundHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(0f, 0f, this.width.toFloat(), backgroundHeight.toFloat()),
                                null
                            )
                        }
                    }
                }

                // Right corners are offset by their own width from the right border;
                // backgroundWidth 1080 with a corner 100 wide puts it at x = 980.
                rightTop?.apply {
                    canvas.drawBitmap(
                        this,
                        (backgroundWidth - rightTop!!.width).toFloat(),
                        0f,
                        null
                    )
                }

                // Both the width and the height of rightBottom are subtracted, so it sits flush in
                // the bottom-right corner.
                rightBottom?.apply {
                    canvas.drawBitmap(
                        this,
                        (backgroundWidth - rightBottom!!.width).toFloat(),
                        (backgroundHeight - rightBottom!!.height).toFloat(),
                        null
                    )
                }

                // Mirrors the left edge at x = backgroundWidth - right.width. Its length depends
                // on rightTop and rightBottom, not on the left corners, so the two side strips may
                // start and end at different heights.
                right?.apply {
                    val paint = Paint()
                    val shader =
                        BitmapShader(right!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    paint.shader = shader
                    when {
                        // With both corners the strip fills the gap between the bottom of rightTop
                        // and the top of rightBottom; for example 1920 - 100 - 100 = 1720 high,
                        // starting at y 100.
                        rightTop != null && rightBottom != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    right!!.width,
                                    backgroundHeight - rightTop!!.height - rightBottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    (backgroundWidth - right!!.width).toFloat(),
                                    rightTop!!.height.toFloat(),
                                    backgroundWidth.toFloat(),
                                    backgroundHeight - rightBottom!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        // Without rightTop the strip starts at y = 0 and ends where rightBottom
                        // begins.
                        rightTop == null && rightBottom != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    right!!.width,
                                    backgroundHeight - rightBottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    (backgroundWidth - right!!.width).toFloat(),
                                    0f,
                                    backgroundWidth.toFloat(),
                                    backgroundHeight - rightBottom!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        // Without rightBottom the strip runs from the bottom of rightTop to the
                        // canvas bottom.
                        rightTop != null && rightBottom == null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    right!!.width,
                                    backgroundHeight - rightTop!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    (backgroundWidth - right!!.width).toFloat(),
                                    rightTop!!.height.toFloat(),
                                    backgroundWidth.toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                        else -> {
                            // Neither right corner: the strip covers the full height of the right
                            // side.
                            val newBitmap =
                                Bitmap.createBitmap(
                                    right!!.width,
                                    backgroundHeight,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    (backgroundWidth - right!!.width).toFloat(),
                                    0f,
                                    backgroundWidth.toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                    }
                }

                // The top edge sits at y = 0 with its own scaled height, and its length is set by
                // the widths of leftTop and rightTop. It is drawn after both side strips, so it
                // lies over them wherever they reach the top rows.
                top?.apply {
                    val paint = Paint()
                    val shader =
                        BitmapShader(top!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    paint.shader = shader
                    when {
                        // Example: backgroundWidth 1080 with corners 90 and 110 wide gives a strip
                        // 1080 - 90 - 110 = 880 wide, drawn from x 90 to 970.
                        leftTop != null && rightTop != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth - leftTop!!.width - rightTop!!.width,
                                    top!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    leftTop!!.width.toFloat(),
                                    0f,
                                    (backgroundWidth - rightTop!!.width).toFloat(),
                                    top!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        // Without leftTop the strip begins at x = 0 and covers the upper end of
                        // any left edge strip drawn earlier.
                        leftTop == null && rightTop != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth - rightTop!!.width,
                                    top!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    0f,
                                    (backgroundWidth - rightTop!!.width).toFloat(),
                                    top!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        // Without rightTop the strip runs to the right border and covers the upper
                        // end of any right edge strip.
                        leftTop != null && rightTop == null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth - leftTop!!.width,
                                    top!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    leftTop!!.width.toFloat(),
                                    0f,
                                    backgroundWidth.toFloat(),
                                    top!!.height.toFloat()
                                ),
                                null
                            )
                        }
                        else -> {
                            // No top corners: the strip spans the full width.
                            val newBitmap = Bitmap.createBitmap(
                                backgroundWidth,
                                top!!.height,
                                Bitmap.Config.ARGB_8888
                            )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    0f,
                                    backgroundWidth.toFloat(),
                                    top!!.height.toFloat()
                                ),
                                null
                            )
                        }
                    }
                }

                // The bottom edge follows the same rules as the top edge, bounded by the widths of
                // leftBottom and rightBottom. It is drawn last of all, so it covers the lower ends
                // of the side strips where bottom corners are missing.
                bottom?.apply {
                    val paint = Paint()
                    val shader =
                        BitmapShader(bottom!!, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                    paint.shader = shader
                    when {
                        leftBottom != null && rightBottom != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth - leftBottom!!.width - rightBottom!!.width,
                                    bottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            // The strip is anchored by its height to the canvas bottom;
                            // backgroundHeight 1920 with a texture 60 high places it from y 1860
                            // to 1920.
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    leftBottom!!.width.toFloat(),
                                    (backgroundHeight - bottom!!.height).toFloat(),
                                    (backgroundWidth - rightBottom!!.width).toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                        // Without leftBottom the strip starts at x = 0 and stops where rightBottom
                        // begins.
                        leftBottom == null && rightBottom != null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth - rightBottom!!.width,
                                    bottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    (backgroundHeight - bottom!!.height).toFloat(),
                                    (backgroundWidth - rightBottom!!.width).toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                        // Without rightBottom the strip starts after leftBottom and runs to the
                        // right border.
                        leftBottom != null && rightBottom == null -> {
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth - leftBottom!!.width,
                                    bottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    leftBottom!!.width.toFloat(),
                                    (backgroundHeight - bottom!!.height).toFloat(),
                                    backgroundWidth.toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                        else -> {
                            // No bottom corners: the strip spans the full width along the bottom.
                            val newBitmap =
                                Bitmap.createBitmap(
                                    backgroundWidth,
                                    bottom!!.height,
                                    Bitmap.Config.ARGB_8888
                                )
                            val stripCanvas = Canvas(newBitmap)
                            stripCanvas.drawRect(
                                0f,
                                0f,
                                newBitmap.width.toFloat(),
                                newBitmap.height.toFloat(),
                                paint
                            )
                            canvas.drawBitmap(
                                newBitmap,
                                null,
                                RectF(
                                    0f,
                                    (backgroundHeight - bottom!!.height).toFloat(),
                                    backgroundWidth.toFloat(),
                                    backgroundHeight.toFloat()
                                ),
                                null
                            )
                        }
                    }
                }

                // Patches that failed to load leave gaps in the frame rather than aborting it;
                // only a thrown error turns the result into null.
                return newFrameBitmap
            } catch (e: Throwable) {
                // Catching Throwable means allocation failures, zero or negative strip sizes and
                // decoding errors all end as a printed stack trace and null.
                e.printStackTrace()
                return null
            }
        }

        /**
         * Pairs the puzzle's mask image with the rect from frameRectArray.getFrameRect() in a
         * MaskData. The rect is computed before the image is loaded. The result is null when
         * dirPath or imagePuzzle is missing, when imagePath is empty, or when the loaded image
         * fails isUseful.
         */
        @JvmStatic
        fun createMask(
            context: Context,
            dirPath: String?,
            imagePuzzle: ImagePuzzleBean?
        ): MaskData? {
            if (dirPath.isNullOrEmpty() || imagePuzzle == null) {
                return null
            }
            val imagePuzzleFrameRect = imagePuzzle.frameRectArray.getFrameRect()
            val maskPath = imagePuzzle.imagePath
            var maskBitmap: Bitmap? = null
            if (maskPath.isNullOrEmpty().not()) {
                // loadBitmap already catches its own failures, and runCatching adds a second
                // guard; either way a failure leaves maskBitmap null.
                kotlin.runCatching {
                    maskBitmap = loadBitmap(context, dirPath, maskPath)
                }
            }

            if (maskBitmap.isUseful()) {
                return MaskData(maskBitmap!!, imagePuzzleFrameRect)
            }

            return null
        }

        /**
         * Builds the layers of one photo slot: a base image, a processed version of it, the slot's
         * mask and its frame rect. The base is the puzzle's own background image when it loads,
         * otherwise sourceBg. The processed version is that base run through the optional lookup
         * filter and then the blur. Returns null for a missing dirPath or photoPuzzleBean, a rect
         * with zero width or height, or when any of the three bitmaps fails isUseful.
         */
        @JvmStatic
        fun createPuzzle(
            context: Context,
            dirPath: String?,
            photoPuzzleBean: PhotoPuzzleBean?,
            sourceBg: Bitmap
        ): PuzzleData? {
            if (dirPath.isNullOrEmpty() || photoPuzzleBean == null) {
                return null
            }
            // The slot size comes only from this rect; the base, processed and mask bitmaps are
            // not resized to it here.
            val frameRect = photoPuzzleBean.frameRectArray.getFrameRect()
            val width = frameRect.width()
            val height = frameRect.height()
            // Only an exact zero is rejected here; the sizes are truncated by toInt below, so the
            // rect must be at least 1 wide and 1 high for createBitmap to accept it.
            if (width == 0f || height == 0f) {
                return null
            }

            val bgSource = Bitmap.createBitmap(width.toInt(), height.toInt(), Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bgSource)
            canvas.drawColor(Color.TRANSPARENT)
            val backgroundImagePath = photoPuzzleBean.backgroundImagePath
            // newBgSource starts as the caller's bitmap and is replaced by the template's
            // background image only when that image loads and passes isUseful.
            var newBgSource = sourceBg
            var bgSourceBitmap: Bitmap? = null
            if (backgroundImagePath.isNullOrEmpty().not()) {
                kotlin.runCatching {
                    bgSourceBitmap = loadBitmap(context, dirPath, backgroundImagePath)
                }
            }
            if (bgSourceBitmap.isUseful()) {
                newBgSource = bgSourceBitmap!!
            }
            val bitmapFilter = photoPuzzleBean.filterMaterialId
            var newBg: Bitmap
            // The same square-or-not rule as in createBackground picks the lookup filter class;
            // with no filter id, or with a filter image that fails to load, newBg is simply
            // newBgSource.
            if (bitmapFilter.isNullOrEmpty().not()) {
                var bgFilterBitmap: Bitmap? = null
                kotlin.runCatching {
                    bgFilterBitmap = loadBitmap(context, dirPath, bitmapFilter)
                }
                if (bgFilterBitmap.isUseful()) {
                    val image = GLImage(context)
                    image.setImage(newBgSource)
                    if (bgFilterBitmap!!.width == bgFilterBitmap!!.height) {
                        val filter = GLLookupFilter()
                        filter.setBitmap(bgFilterBitmap)
                        image.setFilter(filter)
                    } else {
                        val filter = GLLookupFilter00()
                        filter.setBitmap(bgFilterBitmap)
                        image.setFilter(filter)
                    }
                    newBg = image.save()
                } else {
                    newBg = newBgSource
                }
            } else {
                newBg = newBgSource
            }
            val bitmapBlurFilter = photoPuzzleBean.blurFilter
            // As in createBackground, blurFilter must be numeric text, because toFloat is outside
            // runCatching; an absent value passes 0 to rsBlur.
            val blurFilter = if (bitmapBlurFilter.isNullOrEmpty().not()) {
                photoPuzzleBean.blurFilter!!.toFloat()
            } else {
                0F
            }
            // newBgSource is not reassigned after the background image is chosen, so PuzzleData
            // receives it next to the filtered and blurred newBg.
            newBg = BlurUtil.rsBlur(context, newBg, blurFilter)
            val maskPath = photoPuzzleBean.maskPath
            var maskBitmap: Bitmap? = null
            if (maskPath.isNullOrEmpty().not()) {
                kotlin.runCatching {
                    maskBitmap = loadBitmap(context, dirPath, maskPath)
                }
            }

            // All three bitmaps must pass isUseful; a slot without a usable mask yields null even
            // when its background was processed without trouble.
            if (newBgSource.isUseful() && newBg.isUseful() && maskBitmap.isUseful()) {
                return PuzzleData(newBgSource, newBg, maskBitmap!!, frameRect)
            }

            return null
        }
    }
}
