/*
 * Groups a source bitmap, a current bitmap, a mask bitmap and a frame rectangle into one mutable
 * holder.
 */
package com.sysalor.editor.view.editor.model

import android.graphics.Bitmap
import android.graphics.RectF

import java.io.Serializable

class PuzzleData(
    var sourceBitmap: Bitmap,
    var bitmap: Bitmap,
    var maskBitmap: Bitmap,
    var frameRect: RectF,
) : Serializable
