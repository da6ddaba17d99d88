/*
 * Reads an app asset fully into a string. The content is copied in 4 KB chunks into an in-memory
 * buffer. An IOException is logged and whatever was read before it is returned, which may be an
 * empty string. The stream is closed in all cases.
 */
package util.asset

import android.content.Context
import timber.log.Timber
import java.io.BufferedInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException

object AssetReader {
    @JvmStatic
    fun readAssetAsString(context: Context, fileName: String?): String {
        val baos = ByteArrayOutputStream()
        var inputAsset: BufferedInputStream? = null
        try {
            // A null fileName throws NullPointerException here, and that exception is not caught
            // by the IOException handler.
            inputAsset = BufferedInputStream(context.assets.open(fileName!!))
            val buffer = ByteArray(4096)
            var len: Int
            // read returns -1 at end of stream, so the loop stops once no bytes come back.
            while (inputAsset.read(buffer).also { len = it } > 0) {
                baos.write(buffer, 0, len)
            }
        } catch (e: IOException) {
            Timber.tag("FileUtil").d("IOException :%s", e.message ?: "")
        } finally {
            try {
                inputAsset?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        // The bytes are decoded with the platform default charset.
        return baos.toString()
    }
}
