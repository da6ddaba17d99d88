/*
 * Video helpers on Android media APIs: a URI for a raw resource, the first frame and pixel size of
 * a local file through MediaMetadataRetriever, a view's position on screen, and a copy of a video
 * file into the shared MediaStore video collection. The methods share no state and can be called
 * in any order. Read failures come back as null or -1 values instead of exceptions, and the save
 * returns null when a step fails.
 */
package com.sysalor.common.util

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import android.view.View
import androidx.core.content.contentValuesOf
import java.io.File
import java.io.FileInputStream

object VideoUtil {
    fun getRawVideoUri(context: Context, videoResId: Int): Uri {
        return Uri.parse("android.resource://${context.packageName}/${videoResId}")
    }

    fun getVideoFirstFrameBitmap(path: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            // A path that does not exist, or any exception from the retriever, leaves bitmap null.
            if (FileUtil.isFileExist(path)) {
                val media = MediaMetadataRetriever()
                try {
                    media.setDataSource(path)
                    bitmap = media.frameAtTime
                } finally {
                    // Released in finally so the retriever is freed even when setDataSource or
                    // frame extraction throws.
                    media.release()
                }
            }
        } catch (e: Exception) {
        }
        return bitmap
    }

    // 根据视频本地地址,获取视频的宽高
    fun getVideoSize(localVideoPath: String): IntArray {
        // A missing width or height tag makes !! throw and the catch returns [-1, -1]; rotation is
        // only logged, so a clip stored as 1920 by 1080 with rotation 90 still gives [1920, 1080].
        val mediaMetadataRetriever = MediaMetadataRetriever()
        try {
            mediaMetadataRetriever.setDataSource(localVideoPath)
            val width = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!) // 宽
            val height = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!)// 高
            val rotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)   // 获取角度
            mediaMetadataRetriever.release()
            if (!TextUtils.isEmpty(rotation)) {
                Log.e("视频", "旋转角度:$rotation")
                val rationInt = rotation?.toInt()
                if (rationInt == 90 || rationInt == 270) {
                    // 宽高保持原样，不做调转
                }
            }
            return intArrayOf(width, height)
        } catch (e: Exception) {
            mediaMetadataRetriever.release()
            return intArrayOf(-1, -1)
        }
    }

    fun getViewScreenLocation(view: View): IntArray {
        val location = intArrayOf(0, 0)
        // Index 0 gets x and index 1 gets y, in pixels from the screen's top-left corner.
        view.getLocationOnScreen(location) //保存控件在屏幕上的坐标
        return location
    }

    /**
     * Returns the content URI of the new MediaStore row, or null when insert, opening the stream
     * or copying fails.
     */
    fun saveVideoToExternalPublicDirectory(
        context: Context,
        publicDirectory: String = "DCIM/RetouchLeap/MyWorks",
        sourcePath: String
    ): Uri? {
        // The millisecond time keeps names distinct between saves made in different milliseconds.
        val title = "RetouchLeap_Video_${System.currentTimeMillis()}.mp4"

        val videoCollection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

        // MediaStore date columns take seconds, hence the division by 1000.
        val timestamp = System.currentTimeMillis() / 1000

        val contentValues = contentValuesOf(
            MediaStore.Video.Media.DISPLAY_NAME to title,
            MediaStore.Video.Media.MIME_TYPE to "video/mp4",
            MediaStore.Video.Media.DATE_ADDED to timestamp,
            MediaStore.Video.Media.DATE_MODIFIED to timestamp
        )
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Video.Media.DATE_TAKEN, timestamp)
            // From Android 10 RELATIVE_PATH places the file under shared storage, and IS_PENDING 0
            // leaves it visible to other apps right away.
            contentValues.put(MediaStore.Video.Media.IS_PENDING, 0)
            contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, publicDirectory)
        } else {
            // Before Android 10 the row carries the absolute path in DATA, and its directory is
            // created first so the file can be written there.
            val absolutePath =
                "${EnvironmentUtil.getExternalStoragePublicDirectory(context, publicDirectory)?.absolutePath}${File.separator}${title}"
            contentValues.put(MediaStore.Video.Media.DATA, absolutePath)
            val dir = File(absolutePath).parentFile
            dir.mkdirs()
        }
        // A null URI skips straight to the final return null.
        val uri = context.contentResolver.insert(videoCollection, contentValues)
        if (uri != null) {
            try {
                val outputStream = context.contentResolver.openOutputStream(uri)
                if (outputStream != null) {
                    outputStream.use {
                        FileInputStream(sourcePath).use { inputStream ->
                            val buffer = ByteArray(1024)
                            var len: Int
                            // Copies in 1024-byte chunks until read returns -1; both streams are
                            // closed by use, even when a write throws.
                            while (inputStream.read(buffer).also { len = it } != -1) {
                                outputStream.write(buffer, 0, len)
                            }
                            outputStream.flush()
                        }
                    }

                    // Older versions get a media scanner broadcast for the same path built above,
                    // since the title has not changed, so the file shows up in galleries.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                        val absolutePath =
                            "${EnvironmentUtil.getExternalStoragePublicDirectory(context, publicDirectory)?.absolutePath}${File.separator}${title}"
                        context.sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://$absolutePath")
                            )
                        )
                    }
                    return uri
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Deleting the inserted row keeps a failed copy from leaving an empty entry in the
                // collection.
                context.contentResolver.delete(uri, null, null)
            }
        }
        return null
    }
}
