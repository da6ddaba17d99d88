/*
 * Decodes the Uri held in a shared Ref into a Bitmap through BitmapUtil, using the fragment's
 * context. The Ref is read when decode runs, not when the action is built.
 */
package com.sysalor.editor.fragment.add

import android.graphics.Bitmap
import android.net.Uri
import com.sysalor.common.util.BitmapUtil
import kotlin.jvm.internal.Ref

internal class DecodeImageAction(
    private val fragment: AddFragment,
    private val imageUri: Ref.ObjectRef<Uri?>
) {
    suspend fun decode(): Bitmap? {
        return BitmapUtil.decodeUriAndCorrectDirection(fragment.requireContext(), imageUri.element)
    }
}
