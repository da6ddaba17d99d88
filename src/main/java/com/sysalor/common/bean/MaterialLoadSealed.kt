/*
 * Describes where an image comes from, as one of six source kinds, and turns any of them into
 * either a decoded Bitmap through BitmapUtil or an unstarted Glide request. Each function is a
 * when over the sealed type used as an expression, so it must cover every subclass, and adding a
 * new source kind stops compilation until all five functions get a branch for it. The decode
 * functions hand back the caller's own Bitmap object for BitmapMaterial instead of decoding
 * anything.
 */
package com.sysalor.common.bean

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sysalor.common.util.BitmapUtil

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

/**
 * Nullable counterpart that uses decodeBitmapSourceSize for URIs and decodeBitmapRealSize for file
 * paths, whereas getBitmap uses decodeBitmapFromFile for both; the other kinds share the same
 * calls as getBitmap.
 */
fun MaterialLoadSealed.getBitmapBySourceSize(context: Context): Bitmap? {
    return when (this) {
        is MaterialLoadSealed.ResMaterial -> {
            BitmapUtil.decodeResource(context, this.resId)
        }
        is MaterialLoadSealed.UriMaterial -> {
            BitmapUtil.decodeBitmapSourceSize(context, this.uri)
        }
        is MaterialLoadSealed.BitmapMaterial -> {
            // This is the stored instance itself, so recycling the result also recycles the
            // material's bitmap.
            this.bitmap
        }
        is MaterialLoadSealed.FileMaterial -> {
            BitmapUtil.decodeBitmapRealSize(context, this.filePath)
        }
        is MaterialLoadSealed.DrawableMaterial -> {
            BitmapUtil.drawableToBitmap(this.drawable)
        }
        is MaterialLoadSealed.AssetsMaterial -> {
            BitmapUtil.decodeFromAsset(context, this.fileName)
        }
    }
}

fun MaterialLoadSealed.getBitmap(context: Context): Bitmap {
    return when (this) {
        is MaterialLoadSealed.ResMaterial -> {
            BitmapUtil.decodeResource(context, this.resId)
        }
        is MaterialLoadSealed.FileMaterial -> {
            BitmapUtil.decodeBitmapFromFile(context, this.filePath)
        }
        is MaterialLoadSealed.UriMaterial -> {
            BitmapUtil.decodeBitmapFromFile(context, this.uri)
        }
        is MaterialLoadSealed.BitmapMaterial -> {
            this.bitmap
        }
        is MaterialLoadSealed.DrawableMaterial -> {
            BitmapUtil.drawableToBitmap(this.drawable)
        }
        is MaterialLoadSealed.AssetsMaterial -> {
            BitmapUtil.decodeFromAsset(context, this.fileName)
        }
    }
}

/**
 * Only the resource, file and URI kinds receive width and height; the bitmap, drawable and asset
 * kinds ignore them, so the result may not have the requested size.
 */
fun getBitmap(context: Context, materialLoadSealed: MaterialLoadSealed, width: Int, height: Int): Bitmap? {
    return when (materialLoadSealed) {
        is MaterialLoadSealed.ResMaterial -> {
            BitmapUtil.decodeResource(context, materialLoadSealed.resId, width, height)
        }
        is MaterialLoadSealed.FileMaterial -> {
            BitmapUtil.decodeFile(context, materialLoadSealed.filePath, width, height)
        }
        is MaterialLoadSealed.UriMaterial -> {
            BitmapUtil.decodeBitmapFromFile(context, materialLoadSealed.uri, width, height)
        }
        is MaterialLoadSealed.BitmapMaterial -> {
            materialLoadSealed.bitmap
        }
        is MaterialLoadSealed.DrawableMaterial -> {
            BitmapUtil.drawableToBitmap(materialLoadSealed.drawable)
        }
        is MaterialLoadSealed.AssetsMaterial -> {
            BitmapUtil.decodeFromAsset(context, materialLoadSealed.fileName)
        }
    }
}

/**
 * Only builds the request; the caller must still call into() or similar to start it.
 * Glide.with(context) binds the load to that context's lifecycle, so a request made with an
 * Activity is cleared when that Activity is destroyed.
 */
fun loadMaterial(context: Context, materialLoadSealed: MaterialLoadSealed): RequestBuilder<Drawable> {
    return when (materialLoadSealed) {
        is MaterialLoadSealed.ResMaterial -> {
            Glide.with(context).load(materialLoadSealed.resId)
        }
        is MaterialLoadSealed.FileMaterial -> {
            Glide.with(context).load(materialLoadSealed.filePath)
        }
        is MaterialLoadSealed.UriMaterial -> {
            Glide.with(context).load(materialLoadSealed.uri)
        }
        is MaterialLoadSealed.BitmapMaterial -> {
            Glide.with(context).load(materialLoadSealed.bitmap)
        }
        is MaterialLoadSealed.DrawableMaterial -> {
            // Only the drawable kind turns off disk caching in this function, so its result is
            // never written to Glide's disk cache.
            Glide.with(context)
                .load(materialLoadSealed.drawable)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
        }
        is MaterialLoadSealed.AssetsMaterial -> {
            Glide.with(context).load(materialLoadSealed.uri)
        }
    }
}

/**
 * Uses the same source mapping as loadMaterial but decodes to a Bitmap; here both the in-memory
 * bitmap kind and the drawable kind skip the disk cache.
 */
fun loadMaterialBitmap(context: Context, materialLoadSealed: MaterialLoadSealed): RequestBuilder<Bitmap> {
    return when (materialLoadSealed) {
        is MaterialLoadSealed.ResMaterial -> {
            Glide.with(context)
                .asBitmap()
                .load(materialLoadSealed.resId)
        }
        is MaterialLoadSealed.FileMaterial -> {
            Glide.with(context).asBitmap().load(materialLoadSealed.filePath)
        }
        is MaterialLoadSealed.UriMaterial -> {
            Glide.with(context).asBitmap().load(materialLoadSealed.uri)
        }
        is MaterialLoadSealed.BitmapMaterial -> {
            Glide.with(context)
                .asBitmap()
                .load(materialLoadSealed.bitmap)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
        }
        is MaterialLoadSealed.DrawableMaterial -> {
            Glide.with(context)
                .asBitmap()
                .load(materialLoadSealed.drawable)
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
        }
        is MaterialLoadSealed.AssetsMaterial -> {
            Glide.with(context).asBitmap().load(materialLoadSealed.uri)
        }
    }
}
