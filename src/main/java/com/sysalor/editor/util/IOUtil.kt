package com.sysalor.editor.util

import java.io.Closeable
import java.io.IOException

object IOUtil {
    /**
     * Closes each non-null stream, ignoring close failures (used in finally blocks).
     */
    @JvmStatic
    fun close(vararg closeables: Closeable?) {
        for (closeable in closeables) {
            try {
                closeable?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
    }
}
