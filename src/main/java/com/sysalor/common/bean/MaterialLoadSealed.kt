package com.sysalor.common.bean

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.DrawableRes

/**
 * Sealed, so a when over these six kinds can be exhaustive without an else.
 */
sealed class MaterialLoadSealed {
    class ResMaterial(
        @DrawableRes
        var resId: Int
    ) : MaterialLoadSealed()

    class FileMaterial(
        var filePath: String
    ) : MaterialLoadSealed()

    class UriMaterial(
        var uri: Uri
    ) : MaterialLoadSealed()

    class BitmapMaterial(
        var bitmap: Bitmap
    ) : MaterialLoadSealed()

    class DrawableMaterial(
        var drawable: Drawable
    ) : MaterialLoadSealed()

    class AssetsMaterial(
        var fileName: String
    ) : MaterialLoadSealed() {
        val uri: Uri
            get() = Uri.parse("file:///android_asset/$fileName")
    }
}
