package com.sysalor.material.util.download

import android.os.Environment
import com.sysalor.material.MaterialManager
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.service.MaterialCenterLocalDataRepository
import com.sysalor.material.util.EnvironmentUtil
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialChangeStatus
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.ConcurrentHashMap

object MaterialDownloadManager {

    /** Running downloads by themeId; a task is dropped when it ends. */
    private val tasks = ConcurrentHashMap<String, Observable<Int>>()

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

    /**
     * The download folder of a category, e.g. Download/templateText for label text templates and
     * Download/Font for fonts; unknown ids get "material_<id>".
     */
    @JvmStatic
    fun getDestFolderFileByCategoryId(categoryId: Int): File? {
        val folderName = when (categoryId) {
            MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid -> "templateText"
            else -> MaterialCategory.values().firstOrNull { it.categoryid == categoryId }?.name
                ?: "material_$categoryId"
        }
        return getDestFolderFile(Environment.DIRECTORY_DOWNLOADS, folderName)
    }

    /** The running download of [themeId], replaying its last progress; null when none runs. */
    @JvmStatic
    fun getTaskByThemeId(themeId: String): Observable<Int>? = tasks[themeId]

    class Builder {
        private var config = Config()
        private var materialPackageBean: MaterialPackageBean? = null

        fun setConfig(config: Config): Builder = apply { this.config = config }

        fun setMaterialPackageBean(materialPackageBean: MaterialPackageBean): Builder =
            apply { this.materialPackageBean = materialPackageBean }

        /**
         * Downloads the package (zip materials are unpacked), emitting progress 0..100. On
         * completion the package is marked downloaded, stored, and an insert status is posted.
         * A second call for a theme already downloading returns the running task.
         */
        fun startDownload(): Observable<Int> {
            val bean = materialPackageBean ?: return Observable.empty()
            tasks[bean.themeId]?.let { return it }
            val materials = bean.materialBeans.orEmpty()
            val entity: MaterialDownloadEntity = when {
                materials.any { it.pic?.endsWith(".zip") == true } -> PhotoFrameDownLoad()
                materials.size == 1 -> SingleDownload()
                else -> MultipleDownLoad()
            }
            val task = entity.download(bean, config)
                .doOnComplete {
                    bean.isDownload = true
                    MaterialDbRepository.getInstance().savePackages(listOf(bean))
                    MaterialCenterLocalDataRepository.getInstance()
                        .postMaterialChange(MaterialChangeStatus.InsertStatus(bean.categoryId ?: 0))
                }
                .doFinally { tasks.remove(bean.themeId) }
                .replay(1)
                .autoConnect()
            tasks[bean.themeId] = task
            return task
        }
    }
}
