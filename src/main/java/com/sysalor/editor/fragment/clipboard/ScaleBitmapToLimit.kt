/*
 * Passes the bitmap held in the Ref to BitmapUtil.scaleToLimit and returns its result.
 */
package com.sysalor.editor.fragment.clipboard

import android.graphics.Bitmap
import com.sysalor.common.util.BitmapUtil
import kotlin.jvm.internal.Ref

private suspend fun scaleBitmapToLimit(bitmapRef: Ref.ObjectRef<Bitmap>) =
        BitmapUtil.scaleToLimit(bitmapRef.element)
