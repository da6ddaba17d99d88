/*
 * Builds a Typeface from either source kind, returning null whenever creation throws.
 */
@file:JvmName("TypefaceSealedKt")

package com.sysalor.common.bean

import android.content.Context
import android.graphics.Typeface

fun loadTypeface(context: Context, typefaceSealed: TypefaceSealed): Typeface? {
    var typeface: Typeface? = null
    try {
        // The when covers every sealed subclass, so it needs no else branch.
        typeface = when (typefaceSealed) {
            is TypefaceSealed.AssetsTypeface -> {
                Typeface.createFromAsset(context.assets, typefaceSealed.assetsPath)
            }
            is TypefaceSealed.FileTypeface -> {
                Typeface.createFromFile(typefaceSealed.filePath)
            }
        }
    } catch (e: Exception) {
    }
    // Null here means creation threw an exception.
    return typeface
}
