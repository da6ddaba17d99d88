/*
 * Builds system document-picker intents, including a preset for choosing font files.
 */
package com.sysalor.material.util

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.DocumentsContract

object MaterialIntentUtil {
    fun getOpenDocumentIntent(type: String, mimeTypes: Array<String>, initialUri: Uri?): Intent {
        val openDocumentIntent = Intent(Intent.ACTION_OPEN_DOCUMENT)
        openDocumentIntent.type = type
        openDocumentIntent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
        // The starting location is only added on API 26 (O) and later. A null Uri leaves the start
        // location to the picker.
        if (initialUri != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            openDocumentIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, initialUri)
        }
        return openDocumentIntent
    }

    /**
     * The type matches anything; the MIME list narrows it to TTF, OTF and generic binary files.
     */
    fun getOpenSelectFontIntent(): Intent {
        val path = Uri.parse("content://com.android.externalstorage.download")
        return getOpenDocumentIntent("*/*", arrayOf(
            "font/ttf",
            "font/otf",
            "application/octet-stream"
        ), path)
    }

}
