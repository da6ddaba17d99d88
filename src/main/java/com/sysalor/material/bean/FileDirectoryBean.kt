/*
 * Holds one folder or font-file entry, with fileType telling which by the constants below, and can
 * sit in UndoRedoLinkedList through its Entry interface.
 */
package com.sysalor.material.bean

import android.net.Uri
import com.sysalor.material.util.UndoRedoLinkedList
import java.io.Serializable

/**
 * 文件夹
 */
data class FileDirectoryBean(
    var fileType: Int, // 文档类型 0:文件夹 1:字体
    var path: String,
    var titleName: String,
    var uri: Uri? = null,
    var folderCount: Int = 0,
    var typefaceFileCount: Int = 0
) : Serializable, UndoRedoLinkedList.Entry {
    companion object {
        const val FILE_TYPE_FOLDER = 0 // 文件夹
        const val FILE_TYPE_TYPEFACE = 1 // 字体文件
    }

    /**
     * Left empty, so destroying an entry does nothing.
     */
    override fun onDestroy() {
    }
}
