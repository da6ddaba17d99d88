/*
 * Extracts display names from content Uris and file names from URL strings.
 */
package com.sysalor.material.util

import android.content.Context
import android.net.Uri
import android.provider.DocumentsContract
import android.provider.OpenableColumns
import android.text.TextUtils

object UriUtil {
    fun getUriName(context: Context, imageUri: Uri): String? {
        val cursor =
            context.contentResolver.query(imageUri, arrayOf(
                OpenableColumns.DISPLAY_NAME,
                DocumentsContract.Document.COLUMN_MIME_TYPE
            ), null, null, null)
        // A null cursor gives null. An empty result keeps the "import font" fallback name;
        // otherwise the first row's display name is returned.
        cursor?.use {
            var name = "import font"
            if (it.moveToFirst()) {
                val mime = it.getString(it.getColumnIndexOrThrow(DocumentsContract.Document.COLUMN_MIME_TYPE))
                name = it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME))
            }
            return name
        }
        return null
    }

    /**
     * Returns the text after the last slash, e.g. "a/b/font.ttf" gives "font.ttf". A trailing
     * slash gives an empty string, and text without slashes comes back whole.
     */
    fun getUrlFileName(url: String): String {
        if (TextUtils.isEmpty(url)) return ""
        val array = url.split("/").toTypedArray()
        return array[array.size - 1]
    }
}
