/*
 * Writes bitmaps and copies image bytes into app-private folders or the shared image collection,
 * and returns a content URI or a path for the result. Private saves build a file path from an
 * EnvironmentUtil directory plus a timestamped or given name. They encode with Bitmap.compress and
 * expose the file through FileProvider, using the package name plus ".fileprovider" as the
 * authority. Public saves first insert a MediaStore row, then stream bytes through the
 * ContentResolver into the returned URI. That row uses RELATIVE_PATH on Android Q and later, and
 * before Q an absolute DATA path whose parent folder is created. Before Q, a media scanner
 * broadcast follows the write.
 */
package com.sysalor.common.util

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Log

import androidx.core.content.FileProvider
import androidx.core.content.contentValuesOf

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream

/**
 * Maps a file path to a content URI under the package-specific FileProvider authority;
 * FileProvider throws IllegalArgumentException when the file lies outside its configured paths.
 */
fun getImageUriByPath(context: Context, path: String) = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))

/**
 * 保存图片到私有空间
 */
fun saveImageToInternalDirectory(
    context: Context,
    bitmap: Bitmap//bitmap资源
) = saveImageToInternalDirectory(context, Environment.DIRECTORY_DCIM + File.separator + "tempEdit", bitmap, Bitmap.CompressFormat.PNG, 100)

/**
 * 保存图片到私有空间
 */
fun saveImageToInternalDirectory(
    context: Context,
    bitmap: Bitmap,//bitmap资源
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG//存储格式
) = saveImageToInternalDirectory(context, Environment.DIRECTORY_DCIM + File.separator + "tempEdit", bitmap, compressFormat, 100)

/**
 * Encodes the bitmap into a new timestamped file under the private directory and returns its
 * FileProvider URI, or null when encoding, closing or URI creation throws. The output stream is
 * opened before the try, so a failure to open it propagates to the caller. The extension is the
 * enum name, so PNG at millis 123 gives ".../retouchleap_123.PNG".
 */
fun saveImageToInternalDirectory(
    context: Context,
    privateDirectory: String,//文件存储位置 例如“Environment.DIRECTORY_DCIM”
    bitmap: Bitmap,//bitmap资源
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,//存储格式
    quality: Int = 100//保存质量，默认最高
): Uri? {
    val imagePath =
        EnvironmentUtil.getInternalStorageDirectory(context, privateDirectory)?.absolutePath + File.separator +
                "retouchleap_" + System.currentTimeMillis() + "." + compressFormat.name
    // Creates the whole parent chain so the stream below can open even when the folder does not
    // exist yet.
    File(imagePath).parentFile?.mkdirs()
    Log.e("ImageUtil", "保存路径："+imagePath)
    val outputStream: FileOutputStream = FileOutputStream(File(imagePath))
    try {
        bitmap.compress(compressFormat, quality, outputStream)
        outputStream.flush()
        outputStream.close()
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(imagePath))
        // getImageUriByPath builds the same URI as the line above from the same path and
        // authority.
        return getImageUriByPath(context, imagePath)
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return null
}

/**
 * 保存图片到私有空间，使用指定的文件名
 */
fun saveImageToInternalDirectory(
    context: Context,
    privateDirectory: String,//文件存储位置 例如“Environment.DIRECTORY_DCIM”
    bitmap: Bitmap,//bitmap资源
    fileName: String,//文件名，不含后缀
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,//存储格式
    quality: Int = 100//保存质量，默认最高
): Uri? {
    // The name is the caller's name plus the format's enum name, e.g. "crop" with JPEG gives
    // "crop.JPEG"; FileOutputStream truncates, so an existing file of that name is overwritten.
    val imagePath =
        EnvironmentUtil.getInternalStorageDirectory(context, privateDirectory)?.absolutePath + File.separator +
                fileName + "." + compressFormat.name
    val directory = File(imagePath).parentFile
    if (directory != null && !directory.exists()) {
        directory.mkdirs()
    }
    val outputStream = FileOutputStream(File(imagePath))
    try {
        bitmap.compress(compressFormat, quality, outputStream)
        outputStream.flush()
        outputStream.close()
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(imagePath))
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return null
}

/**
 * 保存图片到外部私有空间
 */
fun saveImageToExternalDirectory(
    context: Context,
    privateDirectory: String,//文件存储位置 例如“Environment.DIRECTORY_DCIM”
    bitmap: Bitmap,//bitmap资源
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,//存储格式
    quality: Int = 100//保存质量，默认最高
): Uri? {
    // Same flow as the timestamped internal save, but rooted in EnvironmentUtil's external private
    // directory; if FileProvider's paths do not cover it, URI creation throws and null is
    // returned.
    val imagePath =
        EnvironmentUtil.getExternalStoragePrivateDirectory(context, privateDirectory)?.absolutePath + File.separator +
                "retouchleap_" + System.currentTimeMillis() + "." + compressFormat.name
    File(imagePath).parentFile?.mkdirs()
    val outputStream = FileOutputStream(File(imagePath))
    try {
        bitmap.compress(compressFormat, quality, outputStream)
        outputStream.flush()
        outputStream.close()
        return FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(imagePath))
    } catch (e: Throwable) {
        e.printStackTrace()
    }
    return null
}

/**
 * 保存图片到公有空间
 */
fun saveImageToExternalPublicDirectory(
    context: Context,
    bitmap: Bitmap,//bitmap资源
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG//存储格式
): Uri? {
    // Delegates with the shared save folder and full quality.
    return saveImageToExternalPublicDirectory(context, IMAGE_SAVE_FOLDER, bitmap, compressFormat, 100)
}

/**
 * 保存图片到公有空间
 */
fun saveImageToExternalPublicDirectory(
    context: Context,
    publicDirectory: String = IMAGE_SAVE_FOLDER,
    bitmap: Bitmap,//bitmap资源
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,//存储格式
    quality: Int = 100//保存质量，默认最高
): Uri? {
    // The name is built once because it is used twice: for the MediaStore row and, before Q, to
    // rebuild the file path for the scanner broadcast.
    val fileName = "retouchleap_" + System.currentTimeMillis() + "." + compressFormat.name
    // The row is inserted before any encoding; a null URI means no row was created, and the
    // function then returns null without writing.
    val imageUri = createExternalPublicDirectoryImageUri(context, fileName, publicDirectory)
    imageUri?.let {
        try {
            val outputStream = context.contentResolver.openOutputStream(it)
            bitmap.compress(compressFormat, quality, outputStream)
            outputStream?.flush()
            outputStream?.close()
            // The scanner broadcast is sent only before Q; the path is rebuilt the same way
            // createExternalPublicDirectoryImageUri filled DATA, so both must agree on directory
            // and name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                val imagePath =
                    EnvironmentUtil.getExternalStoragePublicDirectory(context, publicDirectory)?.absolutePath + File.separator + fileName
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$imagePath")))
            }
            return imageUri
        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }
    }
    return null
}

/**
 * 保存图片到公有空间
 */
fun saveImageToExternalPublicDirectory(
    context: Context,
    bitmap: Bitmap,//bitmap资源
    destImageUri: Uri,//目标Uri
    compressFormat: Bitmap.CompressFormat = Bitmap.CompressFormat.PNG,//存储格式
    quality: Int = 100//保存质量，默认最高
): Boolean {
    // Overwrites whatever destImageUri points at, and exceptions from opening or writing are not
    // caught. The result only reports whether the URI can be opened afterwards, not whether
    // compress succeeded.
    val outputStream = context.contentResolver.openOutputStream(destImageUri)
    bitmap.compress(compressFormat, quality, outputStream)
    outputStream?.flush()
    outputStream?.close()
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        // FileUtil.getPath turns the content URI back into a file path for the scanner.
        context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${FileUtil.getPath(context, destImageUri)}")))
    }
    return destImageUri.uriIsExists(context)
}

fun copyImageUriToInternalDirectory(
    context: Context, imageUri: Uri, destPath: String, fileName: String
): String? {
    // Copies raw bytes and returns the absolute destination path when FileUtil.writeFile reports
    // true, or null on false or on any Throwable; destPath must already exist because no
    // directories are created.
    return try {
        val createFileStatus =
            FileUtil.writeFile(context.contentResolver.openInputStream(imageUri), FileOutputStream(File(destPath, fileName)))
        if (createFileStatus) File(destPath, fileName).absolutePath else null
    } catch (e: Throwable) {
        null
    }
}

/**
 * Used as RELATIVE_PATH on Q and later, and appended to the external storage root before Q.
 */
const val IMAGE_SAVE_FOLDER = "DCIM/RetouchLeap/MyWorks"

/**
 * 复制图片至公有空间
 */
fun copyImageToPublicDirectory(context: Context, uri: Uri): Uri? {
    val srcPath = FileUtil.getPath(context, uri)
    // The extension is whatever follows the last dot, e.g. "/x/a.jpg" gives "jpg" and MIME
    // "image/jpg"; a path without a dot yields the whole path.
    val imageExtraName = srcPath.split(".").last()
    Log.e("复制图片", "${srcPath},  ${imageExtraName}")
    val values = ContentValues()
    values.put(MediaStore.Images.Media.DISPLAY_NAME, "retouchleap_${System.currentTimeMillis()}.$imageExtraName")
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/${imageExtraName}")
    values.put(MediaStore.Images.Media.TITLE, "retouchleap_${System.currentTimeMillis()}.${imageExtraName}")
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
    // Q and later place the file by RELATIVE_PATH; older versions need an absolute DATA path and
    // an existing parent directory.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, IMAGE_SAVE_FOLDER)
    } else {
        val destImagePath =
            Environment.getExternalStorageDirectory().toString() + File.separator + IMAGE_SAVE_FOLDER + File.separator + "retouchleap_${System.currentTimeMillis()}.$imageExtraName"
        values.put(MediaStore.Images.Media.DATA, destImagePath)
        val directoryFile = File(destImagePath).parentFile
        directoryFile?.mkdirs()
    }
    val destImageUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
    // use closes the read descriptor after copying; a null destination URI hands writeFile a null
    // output stream.
    val written = context.contentResolver.openFileDescriptor(uri, "r").use { pfd ->
        FileUtil.writeFile(
            FileInputStream(pfd?.fileDescriptor),
            destImageUri?.let { context.contentResolver.openOutputStream(it) })
    }
    // On a failed copy the inserted row is deleted, so no empty entry stays in the collection.
    return if (written) destImageUri else {
        destImageUri?.let { delete(context, it) }
        null
    }
}

/**
 * 复制图片至公有空间
 */
fun copyImageToPublicDirectory(context: Context, path: String, mimeType: String = ""): Uri? {
    val imageExtraName = path.split(".").last()
    // A non-empty mimeType replaces the extension as both file suffix and MIME subtype, e.g. "png"
    // gives a name ending ".png" and MIME "image/png".
    val targetImageName: String = if (mimeType.isEmpty()) {
        imageExtraName
    } else {
        mimeType
    }
    val values = ContentValues()
    values.put(
        MediaStore.Images.Media.DISPLAY_NAME, "retouchleap_${System.currentTimeMillis()}.$targetImageName"
    )
    values.put(MediaStore.Images.Media.MIME_TYPE, "image/${targetImageName}")
    values.put(MediaStore.Images.Media.TITLE, "retouchleap_${System.currentTimeMillis()}.${targetImageName}")
    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
    // Both branches return the inserted URI whatever writeFile reports, and leave the row in place
    // after a failed copy.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        values.put(MediaStore.Images.Media.RELATIVE_PATH, IMAGE_SAVE_FOLDER)
        val destImageUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        FileUtil.writeFile(
            FileInputStream(path), destImageUri?.let { context.contentResolver.openOutputStream(it) })
        destImageUri
    } else {
        val destImagePath =
            Environment.getExternalStorageDirectory().toString() + File.separator + IMAGE_SAVE_FOLDER + File.separator + "retouchleap_${System.currentTimeMillis()}.$targetImageName"
        values.put(MediaStore.Images.Media.DATA, destImagePath)
        val directoryFile = File(destImagePath).parentFile
        directoryFile?.mkdirs()
        val destImageUri = context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        FileUtil.writeFile(
            FileInputStream(path), destImageUri?.let { context.contentResolver.openOutputStream(it) })
        destImageUri
    }
}

/**
 * 删除图片
 */
fun delete(context: Context, uri: Uri): Boolean = context.contentResolver.delete(uri, null, null) == 1

/**
 * Only inserts a MediaStore row and returns its URI, or null if insertion fails; no bytes are
 * written, so the caller must open the URI and write the image. The MIME is "image/" plus
 * FileUtil.checkImageMineType of the suffix after the last dot.
 */
fun createExternalPublicDirectoryImageUri(
    context: Context, fileName: String = "retouchleap_" + System.currentTimeMillis() + ".png",
    publicDirectory: String = IMAGE_SAVE_FOLDER
): Uri? {
    val fileExtraName = fileName.split(".").last()
    val mimeType = FileUtil.checkImageMineType(fileExtraName)
    // DATE_ADDED and DATE_MODIFIED are in seconds, e.g. millis 5000 becomes 5.
    val currentSeconds = System.currentTimeMillis() / 1000
    val contentValues = contentValuesOf(
        MediaStore.Images.Media.DISPLAY_NAME to fileName,
        MediaStore.Images.Media.MIME_TYPE to "image/$mimeType",
        MediaStore.Images.Media.DATE_ADDED to currentSeconds,
        MediaStore.Images.Media.DATE_MODIFIED to currentSeconds
    )
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        contentValues.apply {
            // DATE_TAKEN 以毫秒为单位
            put(MediaStore.Images.Media.DATE_TAKEN, currentSeconds * 1000)
            // IS_PENDING 0 leaves the item visible to other apps while its bytes are still being
            // written.
            put(MediaStore.Images.Media.IS_PENDING, 0)
            put(MediaStore.Images.Media.RELATIVE_PATH, publicDirectory)
        }
    } else {
        // Before Q the absolute target path goes into DATA and its folder is created, since the
        // row points at that exact file.
        val outDirPath =
            EnvironmentUtil.getExternalStoragePublicDirectory(context, publicDirectory)?.absolutePath + File.separator + fileName
        contentValues.put(MediaStore.Images.Media.DATA, outDirPath)
        File(outDirPath).parentFile?.mkdirs()
    }
    return context.contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues)
}

/**
 * 复制Uri指定的图片至应用内部私有空间，返回复制后图片内部私有空间Uri
 */
fun copyImageToInternalDirectory(context: Context, uri: Uri, destParentDir: String = Environment.DIRECTORY_DCIM + File.separator + "tempEdit"): Uri? {
    // Copies the bytes unchanged, so the format from BitmapUtil only decides the suffix, e.g. a
    // PNG source at millis 7 becomes "editor_7.PNG". Returns a FileProvider URI when writeFile
    // reports true, otherwise null; exceptions from opening the source are not caught.
    val compressFormat = BitmapUtil.getCompressFormat(context, uri)
    val destPath =
        EnvironmentUtil.getInternalStorageDirectory(context, destParentDir)?.absolutePath + File.separator + "editor_" + System.currentTimeMillis() + "." + compressFormat.name
    File(destPath).parentFile?.mkdirs()
    val createdFileStatus =
        context.contentResolver.openFileDescriptor(uri, "r").use { pfd ->
            FileUtil.writeFile(FileInputStream(pfd?.fileDescriptor), FileOutputStream(File(destPath)))
        }
    return if (createdFileStatus) {
        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(destPath))
    } else {
        null
    }
}

/**
 * 字符串转格式
 */
fun stringToFormat(format: String?): Bitmap.CompressFormat {
    // Only an exact "PNG" or "png" gives PNG; any other value, including null, "Png" or "webp",
    // falls to JPEG.
    return when (format) {
        "PNG", "png" -> {
            Bitmap.CompressFormat.PNG
        }
        "JPEG", "jpeg" -> {
            Bitmap.CompressFormat.JPEG
        }
        else -> Bitmap.CompressFormat.JPEG
    }
}

/**
 * 判断Uri指向的资源是否存在并可以打开
 */
fun Uri.uriIsExists(context: Context) = try {
    // The result is true when the resolver opens the URI, even if it yields a null stream, and
    // false on any throw, such as a missing file or denied permission.
    val inputStream = context.contentResolver.openInputStream(this)
    inputStream?.close()
    true
} catch (e: Throwable) {
    e.printStackTrace()
    false
}
