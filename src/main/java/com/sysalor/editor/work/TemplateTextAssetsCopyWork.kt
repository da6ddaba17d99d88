/*
 * Background worker that copies bundled text template folders from the app's assets into the
 * template folder under the downloads directory. It chooses the "gp" or "cn" asset subfolder from
 * the global flag, then copies each entry found there to a destination path of the same name.
 */
package com.sysalor.editor.work

import android.content.Context
import android.os.Environment
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.sysalor.common.BaseContext
import com.sysalor.common.util.AssetsUtil
import com.sysalor.material.util.download.MaterialDownloadManager
import java.io.File

class TemplateTextAssetsCopyWork(
    context: Context,
    workerParams: WorkerParameters
) : Worker(context, workerParams) {

    override fun doWork(): Result {
        val gp = if (BaseContext.instance.isGlobal) {
            "gp"
        } else {
            "cn"
        }
        // If the listing is null or empty, nothing is copied.
        val fileNames = applicationContext.assets.list("templatetext/$gp")
        fileNames?.forEach { fileName ->
            val assetsPath = "templatetext/$gp/$fileName"
            AssetsUtil.copyAssetsDirToPhone(
                applicationContext,
                assetsPath,
                "${MaterialDownloadManager.getDestFolderFile(
                    Environment.DIRECTORY_DOWNLOADS,
                    "templateText"
                )?.absolutePath}${File.separator}$fileName"
            )
        }
        // Success is reported once every listed entry has been passed to the copy call, whatever
        // that call did.
        return Result.success()
    }
}
