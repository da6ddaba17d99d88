/*
 * Turns a MaterialLoadSealed source into either a decoded Bitmap or a Glide request for a
 * Drawable, picking the loader per subtype through exhaustive when branches. The three Bitmap
 * functions differ only in the BitmapUtil calls used for resource, file and uri sources. Asset,
 * drawable and bitmap sources are handled the same way in each. The Context extension has its own
 * JVM name because it would otherwise compile to the same static signature as the top-level
 * loadMaterial.
 */
package com.sysalor.editor.bean

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil

/**
 * Only resource, file and uri sources receive width and height; asset and drawable sources decode
 * without them and a bitmap source is returned as-is, so the result need not match the requested
 * size.
 */
fun MaterialLoadSealed.getBitmap(context: Context, width: Int, height: Int): Bitmap = when (this) {
    is MaterialLoadSealed.ResMaterial -> BitmapUtil.decodeResource(context, resId, width, height)
    is MaterialLoadSealed.AssetsMaterial -> BitmapUtil.decodeAsset(context, fileName)
    is MaterialLoadSealed.DrawableMaterial -> BitmapUtil.drawableToBitmap(drawable)
    is MaterialLoadSealed.FileMaterial -> BitmapUtil.decodeFile(context, filePath, width, height)
    is MaterialLoadSealed.BitmapMaterial -> bitmap
    is MaterialLoadSealed.UriMaterial -> BitmapUtil.getDecodeBitmap(context, uri, width, height)
}

/**
 * Differs from the sized variant only by calling the size-free BitmapUtil overloads, and files go
 * through getDecodeBitmap here rather than decodeFile.
 */
fun MaterialLoadSealed.getBitmap(context: Context): Bitmap = when (this) {
    is MaterialLoadSealed.ResMaterial -> BitmapUtil.decodeResource(context, resId)
    is MaterialLoadSealed.AssetsMaterial -> BitmapUtil.decodeAsset(context, fileName)
    is MaterialLoadSealed.DrawableMaterial -> BitmapUtil.drawableToBitmap(drawable)
    is MaterialLoadSealed.FileMaterial -> BitmapUtil.getDecodeBitmap(context, filePath)
    is MaterialLoadSealed.BitmapMaterial -> bitmap
    is MaterialLoadSealed.UriMaterial -> BitmapUtil.getDecodeBitmap(context, uri)
}

/**
 *  原始图片的分辨率
 * */
fun MaterialLoadSealed.getBitmapBySourceSize(context: Context): Bitmap = when (this) {
    is MaterialLoadSealed.ResMaterial -> BitmapUtil.decodeResource(context, resId)
    is MaterialLoadSealed.AssetsMaterial -> BitmapUtil.decodeAsset(context, fileName)
    is MaterialLoadSealed.DrawableMaterial -> BitmapUtil.drawableToBitmap(drawable)
    is MaterialLoadSealed.FileMaterial -> BitmapUtil.getDecodeBitmapRealSize(context, filePath)
    is MaterialLoadSealed.BitmapMaterial -> bitmap
    is MaterialLoadSealed.UriMaterial -> BitmapUtil.getDecodeBitmapSourceSize(context, uri)
}

/**
 * Because MaterialLoadSealed is sealed, every when must name each subtype, so a new subtype needs
 * a branch here and in the three Bitmap functions. Drawable and asset requests set
 * DiskCacheStrategy.NONE, so Glide keeps no disk copy of them, while the other sources keep
 * Glide's default caching.
 */
fun loadMaterial(context: Context, materialLoadSealed: MaterialLoadSealed): RequestBuilder<Drawable> = when (materialLoadSealed) {
    is MaterialLoadSealed.ResMaterial -> Glide.with(context).load(materialLoadSealed.resId)
    is MaterialLoadSealed.FileMaterial -> Glide.with(context).load(materialLoadSealed.filePath)
    is MaterialLoadSealed.UriMaterial -> Glide.with(context).load(materialLoadSealed.uri)
    is MaterialLoadSealed.BitmapMaterial -> Glide.with(context).load(materialLoadSealed.bitmap)
    is MaterialLoadSealed.DrawableMaterial -> Glide.with(context).asDrawable().load(materialLoadSealed.drawable).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
    is MaterialLoadSealed.AssetsMaterial -> Glide.with(context).load(materialLoadSealed.uri).diskCacheStrategy(DiskCacheStrategy.NONE)
}

/**
 * Wraps this Int as a resource id in ResMaterial without checking that it names a real resource.
 */
fun Int.toMaterialSealed(): MaterialLoadSealed = MaterialLoadSealed.ResMaterial(this)

/**
 * Extension form of [loadMaterial] for callers holding a Context.
 */
@JvmName("loadMaterialFrom")
fun Context.loadMaterial(materialLoadSealed: MaterialLoadSealed): RequestBuilder<Drawable> = loadMaterial(this, materialLoadSealed)
