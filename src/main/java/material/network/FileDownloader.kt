/*
 * Saves a response body to dirPath/fileName in 1 KB chunks, creating the directory if it is
 * absent, emits percent progress after each chunk, then completes. Read and write errors leave
 * subscribe, and Observable.create turns them into onError; the finally block closes both streams,
 * each in its own try.
 */
package material.network

import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileDownloader(
    private val body: ResponseBody,
    private val dirPath: String,
    private val fileName: String
) : ObservableOnSubscribe<Int> {

    @Throws(IOException::class)
    override fun subscribe(e: ObservableEmitter<Int>) {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            inputStream = body.byteStream()
            val totalLength = body.contentLength()
            var downloadLength: Long = 0
            var bytesRead: Int
            val buffer = ByteArray(1024)
            val fileDir = File(dirPath)
            if (!fileDir.exists()) {
                fileDir.mkdirs()
            }
            val file = File(fileDir, fileName)
            outputStream = FileOutputStream(file)
            bytesRead = inputStream.read(buffer)
            // Disposing the subscription ends the loop after the current chunk.
            while (bytesRead != -1 && !e.isDisposed) {
                downloadLength += bytesRead.toLong()
                outputStream.write(buffer, 0, bytesRead)
                // A body of unknown length reports -1, so only completion is emitted, with no
                // progress.
                if (totalLength > 0) {
                    // Multiplying before dividing keeps whole percents: 512 of 2048 bytes gives
                    // 51200 / 2048 = 25, where 512 / 2048 first would give 0.
                    e.onNext((100 * downloadLength / totalLength).toInt())
                }
                bytesRead = inputStream.read(buffer)
            }
            outputStream.flush()
            e.onComplete()
        } finally {
            try {
                if (inputStream != null) {
                    inputStream!!.close()
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
            try {
                if (outputStream != null) {
                    outputStream!!.close()
                }
            } catch (ex: Throwable) {
                ex.printStackTrace()
            }
        }
    }
}
