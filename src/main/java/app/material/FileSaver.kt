/*
 * Streams a Retrofit ResponseBody into directory/fileName and returns the written File, so it can
 * be used as an RxJava map step after a download. The directory is created when it is missing, and
 * an existing file with that name is overwritten. Both streams are closed in finally, whether the
 * copy succeeds or throws.
 */
package app.material

import io.reactivex.functions.Function
import okhttp3.ResponseBody
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

class FileSaver(private val directory: String, private val fileName: String) : Function<ResponseBody, File> {
    @Throws(Exception::class)
    override fun apply(body: ResponseBody): File {
        var inputStream: InputStream? = null
        var outputStream: FileOutputStream? = null
        try {
            val fileReader = ByteArray(1024)
            inputStream = body.byteStream()
            body.contentLength()
            val dir = File(directory)
            if (!dir.exists()) dir.mkdirs()
            val file = File(dir, fileName)
            outputStream = FileOutputStream(file)
            // Copies in 1024-byte chunks until read returns -1 at the end of the stream. Only the
            // read count is written, so a short last chunk adds no stale bytes.
            while (true) {
                val read = inputStream.read(fileReader)
                if (read == -1) {
                    break
                }
                outputStream.write(fileReader, 0, read)
            }
            outputStream.flush()
            return file
        } finally {
            try {
                inputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
            try {
                outputStream?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }

}
