/*
 * Reads image metadata into GalleryImage objects. getIntentUri picks an image URI from a picker
 * result intent. getImageUriInfo sends file URIs to BitmapUtil and FileUtil for dimensions and
 * size. Every other scheme goes to getUriInfo, which reads the first row of a content-resolver
 * query. Failures end as null rather than exceptions.
 */
package com.sysalor.common.util

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import com.prirara.retouch.bean.gallery.GalleryImage

object ImageMediaStoreUtil {

    /**
     * RELATIVE_PATH only exists from Android 10, so it is requested only there.
     */
    private val projectionColumns: ArrayList<String> =
        arrayListOf(
            MediaStore.Images.ImageColumns._ID,
            MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,
            MediaStore.Images.ImageColumns.DATE_MODIFIED,
            MediaStore.Images.ImageColumns.MIME_TYPE,
            MediaStore.Images.ImageColumns.DATA,
            MediaStore.Images.ImageColumns.SIZE,
            MediaStore.Images.ImageColumns.WIDTH,
            MediaStore.Images.ImageColumns.HEIGHT,
            MediaStore.Images.ImageColumns.DISPLAY_NAME
        ).also {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                it.add(MediaStore.Images.ImageColumns.RELATIVE_PATH)
            }
        }

    /**
     * Uses intent.data first, then the first clipData item. Throwable is caught, so a null intent,
     * empty clip data or a failed lookup all give null.
     */
    fun getIntentUri(intent: Intent?): Uri? {
        return try {
            if (intent?.data != null) {
                intent.data
            } else intent?.clipData?.getItemAt(0)?.uri
        } catch (e: Throwable) {
            e.printStackTrace()
            null
        }
    }

    /**
     * 获得uri基本信息
     */
    fun getImageUriInfo(context: Context, imageUri: Uri): GalleryImage? {
        return when {
            // For a file URI, the dimensions and byte size come from the file itself. Name and
            // MIME type stay unset.
            imageUri.toString().startsWith("file://") -> {
                val wh = BitmapUtil.getImageUriSize(context, imageUri)
                val width = wh[0]
                val height = wh[1]
                val size = FileUtil.getFileSize(imageUri.path)
                GalleryImage(null).apply {
                    this.uri = imageUri
                    this.width = width
                    this.height = height
                    this.size = size
                }
            }

            imageUri.toString().startsWith("content://") -> getUriInfo(
                context,
                imageUri
            )

            else -> getUriInfo(context, imageUri)
        }
    }

    fun getUriInfo(context: Context, uri: Uri?): GalleryImage? {
        if (uri == null) {
            return null
        }
        return try {
            // Both a null URI and Uri.EMPTY give null without querying.
            if (uri == Uri.EMPTY) {
                return null
            }
            val cursor = context.contentResolver.query(
                uri, projectionColumns.toTypedArray(),
                null, null, null
            )
            cursor?.use {
                if (it.moveToFirst()) {
                    val imageId = it.getLong(it.getColumnIndex(MediaStore.Images.ImageColumns._ID))
                    val mimeType =
                        it.getString(it.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE))
                    // The returned URI is rebuilt from _ID on the external images collection. It
                    // can differ from the URI that was queried.
                    val imageUri = ContentUris.withAppendedId(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageId
                    )
                    val size = it.getLong(it.getColumnIndex(MediaStore.Images.ImageColumns.SIZE))
                    val width = it.getInt(it.getColumnIndex(MediaStore.Images.ImageColumns.WIDTH))
                    val height = it.getInt(it.getColumnIndex(MediaStore.Images.ImageColumns.HEIGHT))
                    // A missing DISPLAY_NAME column throws, and the catch below turns that into
                    // null. The other columns use getColumnIndex instead.
                    val name =
                        it.getString(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DISPLAY_NAME))
                    GalleryImage(null).apply {
                        this.uri = imageUri
                        this.size = size
                        this.width = width
                        this.height = height
                        this.name = name
                        this.type = mimeType
                    }
                } else {
                    // A query with no rows gives null, as does a null cursor.
                    null
                }
            }
        } catch (e: Exception) {
            null
        }
    }
}
