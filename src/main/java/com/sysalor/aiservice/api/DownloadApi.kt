/*
 * Downloads a URL over HttpURLConnection into a temporary file in the destination folder, then
 * renames it to the requested name. Success is reported as the file's absolute path and any
 * failure as an empty string.
 */
package com.sysalor.aiservice.api

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import timber.log.Timber

fun downloadFile(downloadUrl: String, destPath: String, fileName: String): String {
    var resultPath = ""
    var outputStream: OutputStream? = null
    var inputStream: InputStream? = null
    var connection: HttpURLConnection? = null
    // The result of mkdirs is ignored, so a folder that cannot be created only shows up later as a
    // write failure caught below.
    File(destPath).mkdirs()
    try {
        val url = URL(downloadUrl)
        Timber.tag("下载").i("开始下载 %s", url.toString())
        connection = (url.openConnection() as HttpURLConnection)
        connection.connect()
        val responseCode = connection.responseCode
        if (responseCode != HttpURLConnection.HTTP_OK) return ""
        // Only a length of exactly zero stops here; an unknown length (-1) still goes on to read
        // the body.
        if (connection.contentLength == 0) return ""
        inputStream = connection.inputStream
        val tmpFileName = "fileName_${System.currentTimeMillis()}"
        outputStream = FileOutputStream("$destPath${File.separator}$tmpFileName")
        val buffer = ByteArray(4096)
        var len: Int
        while (inputStream.read(buffer).also { len = it } != -1) {
            outputStream.write(buffer, 0, len)
        }
        // Closing before the rename makes sure every byte has reached the temp file; the finally
        // block closes it again without effect.
        outputStream.close()
        val tmpFile = File(destPath, tmpFileName)
        val saveFile = File(destPath, fileName)
        resultPath = if (tmpFile.renameTo(saveFile)) {
            saveFile.absolutePath
        } else {
            ""
        }
    } catch (e: Exception) {
        resultPath = ""
    } finally {
        try {
            outputStream?.close()
            inputStream?.close()
        } catch (e: IOException) {
        }
        connection?.disconnect()
    }
    return resultPath
}
