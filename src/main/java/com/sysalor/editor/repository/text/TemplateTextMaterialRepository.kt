/*
 * Builds lists of template-text materials from three sources: preset folders under the downloads
 * directory, locally stored packages from ServiceMaterialRepository, and a package looked up by
 * theme id. Each result is wrapped in MaterialDataItemBean, and each MaterialDbBean's
 * materialLoadSealed is pointed at a file path, usually a preview.png inside the material folder.
 * saveCurrentCustomTemplateText works the other way, turning a folder name into a stored package
 * record.
 */
package com.sysalor.editor.repository.text

import android.os.Environment
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.SPUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.MaterialDownloadManager
import com.google.gson.Gson
import io.reactivex.Observable
import java.io.File
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class TemplateTextMaterialRepository {
    companion object {
        /**
         * Lazy singleton; Kotlin's default lazy is synchronized, so concurrent first calls share
         * one instance.
         */
        private val lazyInstance = lazy { TemplateTextMaterialRepository() }
        val instance by lazyInstance
    }

    /**
     * Folder names that getDefaultTemplateTextList accepts as presets; only the first entry
     * changes with BaseContext's isGlobal flag.
     */
    val presetThemeIds = listOf(
        if (BaseContext.instance.isGlobal()) "1624522197433"
        else "1625482988198",
        "1625483456358",
        "1625538288787"
    )

    fun getDefaultTemplateTextList(): List<MaterialDataItemBean> {

        val list = mutableListOf<MaterialDataItemBean>()
        // This is null when the destination folder is unavailable or is not a directory, which
        // gives an empty result; listFiles guarantees no order, so the output follows the file
        // system rather than presetThemeIds.
        val files = MaterialDownloadManager.getDestFolderFile(Environment.DIRECTORY_DOWNLOADS, "templateText")?.listFiles { _, name ->
            presetThemeIds.contains(name)
        }
        files?.forEach { file ->
            val name = file.name

            val materialPackageBean = MaterialPackageBean()
            // The folder name is appended so each preset gets its own themeId, while all presets
            // share the same package title and id.
            materialPackageBean.themeId = "default_template_text_$name"
            materialPackageBean.themePackageTitle = "normal_template_text"
            materialPackageBean.themePackageId = "normal_template_text"
            materialPackageBean.adLock = 0
            materialPackageBean.isDownload = true

            val materialDbBean = MaterialDbBean().apply {
                adLock = 0
                pic = file.absolutePath
                picBgImage = file.absolutePath
                // The preview image is expected at <folder>/preview.png, while pic and picBgImage
                // hold the folder itself.
                materialLoadSealed = MaterialLoadSealed.FileMaterial("${file.absolutePath}${File.separator}preview.png")
            }

            materialPackageBean.materialBeans = listOf(materialDbBean)

            list.add(MaterialDataItemBean(2, materialPackageBean, false))
        }

        return list
    }

    /**
     * 获取本地模板文字素材，按修改时间倒序排列
     * @return Observable<List<MaterialDataItemBean>>
     */
    fun getLocalTemplateTextMaterialList(isShowSubscribe: Int): Observable<MutableList<MaterialDataItemBean>> {
        // Fetches both text-template categories, drops entries with itemType 1, and sorts the rest
        // newest first by the last-modified time of the first bean's picBgImage; a path that no
        // longer exists reports 0 and sorts last.
        return ServiceMaterialRepository.instance
            .getLocalMaterialDatas(
                isShowSubscribe,
                arrayOf(
                    MaterialCategory.LABEL_TEXT_TEMPLATE,
                    MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE
                )
            )
            .map { data ->
                data.filter { it.itemType != 1 }
                    .run {
                        if (isNotEmpty()) {
                            sortedByDescending {
                                File(it.materialPackageBean?.materialBeans?.get(0)?.picBgImage).lastModified()
                            }.toMutableList()
                        } else {
                            mutableListOf()
                        }
                    }
            }
    }

    suspend fun getMaterialPackageByThemeId(
        themeId: String,
        pic: String
    ): MutableList<MaterialDataItemBean>? {
        val list = ServiceMaterialRepository.instance
            .getMaterialItemByThemeId(themeId, pic)

        var filterList: MutableList<MaterialDataItemBean>? = null
        // Returns null when the lookup is null or empty, but returns an empty list when items
        // exist and none has itemType 2.
        if (!list.isNullOrEmpty()) {
            // Every item's beans get their loader pointed at iconPath, including beans of items
            // the filter below discards; a missing iconPath becomes an empty path.
            list.forEach { materialDataItemBean ->
                materialDataItemBean?.materialPackageBean?.materialBeans?.forEach { bean ->
                    val path = (bean.iconPath ?: "")
                    bean.materialLoadSealed = MaterialLoadSealed.FileMaterial(path)
                }
            }
            filterList = list.filter { it.itemType == 2 }.toMutableList()
        }
        return filterList
    }

    suspend fun saveCurrentCustomTemplateText(folderName: String) = withContext(Dispatchers.IO) {
        val editorMaterialPackageBean = MaterialPackageBean()
        editorMaterialPackageBean.run {
            // A millisecond timestamp varies the package id per save, while themeId stays fixed
            // for all custom saves.
            themePackageId = StringBuilder("custom_template_text_")
                .append(System.currentTimeMillis())
                .toString()
            themeId = "custom_template_text"
            adLock = 0
            categoryId = MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid
            themePackageDescription =
                BaseContext.instance.getString(R.string.custom)
        }
        val editorMaterialDbBean = MaterialDbBean().apply {
            categoryId = editorMaterialPackageBean.categoryId
            // For folderName "abc", picBgImage becomes <LABEL_TEXT_TEMPLATE folder>/abc and
            // iconPath below becomes <LABEL_TEXT_TEMPLATE folder>/abc/preview.png.
            picBgImage =
                StringBuilder()
                    .append(MaterialDownloadManager.getDestFolderFileByCategoryId(MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid)?.absolutePath)
                    .append(File.separator)
                    .append(folderName).toString()
            pic = picBgImage
            id = UUID.randomUUID().toString()
            adLock = 0
            iconPath = StringBuilder(picBgImage)
                .append(File.separator)
                .append("preview.png").toString()
            themeDescription = editorMaterialPackageBean.themePackageDescription
            materialLoadSealed = MaterialLoadSealed.FileMaterial(iconPath!!)
        }
        editorMaterialPackageBean.materialBeans = listOf(editorMaterialDbBean)

        // A Gson round trip copies the editor bean into the storage layer's MaterialPackageBean
        // class; only fields whose JSON names match are carried over.
        val json = Gson().toJson(editorMaterialPackageBean)
        val materialPackageBean = Gson().fromJson(
            json,
            com.sysalor.material.bean.db.MaterialPackageBean::class.java
        )

        // 保存起来
        MaterialLocalData.getInstance()
            .normalData
            .run {
                // Persists the converted package as a one-item list.
                MaterialDbRepository.getInstance().savePackages(listOf(materialPackageBean), false)
            }
        //保存记录
        if (!BaseContext.instance.isVip()) {
            // Increments custom_template_text_save_count, which starts from 0 when absent, only
            // when isVip returns false.
            SPUtil.setSP(
                "custom_template_text_save_count",
                SPUtil.getSP(
                    "custom_template_text_save_count",
                    0
                ) + 1
            )
        }
        // Returns the editor-side bean, not the converted copy that was stored.
        return@withContext editorMaterialPackageBean
    }

}
