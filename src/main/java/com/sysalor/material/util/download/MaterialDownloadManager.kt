package com.sysalor.material.util.download

import com.sysalor.material.MaterialManager
import com.sysalor.material.util.EnvironmentUtil
import java.io.File

object MaterialDownloadManager {

    /**
     * The folder [folderName] inside the app's internal [type] directory (for example
     * files/Download/templateText), created when missing.
     */
    @JvmStatic
    fun getDestFolderFile(type: String, folderName: String): File? {
        val folder = EnvironmentUtil.buildPath(
            EnvironmentUtil.getInternalStorageDirectory(MaterialManager.instance.context, type),
            folderName
        )
        folder?.mkdirs()
        return folder
    }
}
