/*
 * Tracks which text template packages are already known by keying a map on the file name of each
 * package's first material picture, and uses that map to drop already-known packages from later
 * lists. Local custom templates are filtered against the map first, then their remaining entries
 * are registered in it, so clearMaterialMap must run before a fresh load if earlier entries should
 * not hide items. It also limits custom templates to three, using a count kept in shared
 * preferences. Parsing, saving and fetching are delegated to repositories.
 */
package com.sysalor.editor.viewmodel.text

import android.app.Application
import com.sysalor.common.util.SPUtil
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.repository.text.TemplateTextMaterialRepository
import com.sysalor.editor.repository.text.TemplateTextRepository
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.viewmodel.BaseAndroidViewModel
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.MaterialDownloadManager
import io.reactivex.Observable
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class TemplateTextViewModel(application: Application) : BaseAndroidViewModel(application) {

    //自建模板的最大保存数量
    val CUSTOM_TEMPLATE_TEXT_MAX_COUNT = 3

    //文字模板的下标map
    private val templateIndexMap: HashMap<String, Int> = HashMap()

    /**
     * Items whose first picture is null or empty are skipped, and an existing key is never
     * overwritten, so the earliest index wins; for pictures [a.png, b.png, a.png] the map holds
     * a.png→0 and b.png→1.
     */
    fun addListFirstIndexToMap(list: List<MaterialDataItemBean>) {
        list.forEachIndexed { index, materialDataItemBean ->
            val materialBean = materialDataItemBean.materialPackageBean?.materialBeans?.get(0)
            if (!materialBean?.pic.isNullOrEmpty()) {
                val imageUrl = materialBean?.pic ?: ""
                val fileName = UrlUtil.getUrlFileName(imageUrl)
                if (!templateIndexMap.containsKey(fileName)) {
                    templateIndexMap[fileName ?: ""] = index
                }
            }
        }
    }

    fun clearMaterialMap(){
        templateIndexMap.clear()
    }

    /**
     * Keys are built with the same UrlUtil.getUrlFileName call, so matching is on that derived
     * name and not on the full URL.
     */
    fun containsKey(pic: String): Boolean {
        val fileName = UrlUtil.getUrlFileName(pic)
        return templateIndexMap.containsKey(fileName)
    }

    //自建模板可用的数量(可保存的数量)
    fun getCustomTemplateTextAvailableCount(): Int {
        //获取已保存自建模板的数量
        val customTemplateTextSaveCount =
            SPUtil.getSP("custom_template_text_save_count", 0)

        // Clamped at zero, so a stored count of 5 gives max(0, 3 - 5) = 0, while a count of 1
        // gives 2.
        return Math.max(0, CUSTOM_TEMPLATE_TEXT_MAX_COUNT - customTemplateTextSaveCount)
    }

    //文字模板的下载和保存的跟路径
    fun getCustomTemplateTextSaveRootPath(): String {
        val folder =
            MaterialDownloadManager.getDestFolderFileByCategoryId(MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid)

        return folder?.absolutePath!!
    }

    suspend fun updateFreeDate(item: MaterialDataItemBean) {
        ServiceMaterialRepository.instance.updateMaterialFreeDate(item, false)
    }

    //解析文字模板数据
    suspend fun parseTemplateText(bean: MaterialPackageBean): ArrayList<LayerData>? {
        return TemplateTextRepository.instance.parseTemplateTextData(bean)
    }

    //获取默认模板
    suspend fun getDefaultTemplateTextList(): List<MaterialDataItemBean>? =
        withContext(Dispatchers.IO) {
            // Runs on the IO dispatcher, so callers may await it from the main thread.
            TemplateTextMaterialRepository.instance.getDefaultTemplateTextList()
        }

    //获取本地自建模板数据(自建模板)
    fun getLocalTemplateTextMaterial(subId: Int): Observable<List<MaterialDataItemBean>> {

        // Filtering comes before registration, so this list is checked only against earlier
        // entries; the indices stored are positions in the already-filtered list.
        return TemplateTextMaterialRepository.instance.getLocalTemplateTextMaterialList(subId)
            .map {
                val list = filterNewMaterials(it)
                addListFirstIndexToMap(it)
                return@map list
            }
    }

    //根据主题id查该主下的素材包列表（素材中心）
    suspend fun getMaterialPackageByThemeId(
        themeId: String,
        pic: String
    ): MutableList<MaterialDataItemBean>? {
        // filterNewMaterials removes entries in place, so the returned list is filtered even
        // though its return value is discarded here; the map itself is not updated.
        val list = TemplateTextMaterialRepository.instance.getMaterialPackageByThemeId(
            themeId,
            pic
        )
        //过滤新数据
        list?.let { filterNewMaterials(it) }
        return list;
    }

    fun filterNewMaterials(
        list: MutableList<MaterialDataItemBean>
    ): List<MaterialDataItemBean> {
        // 从后往前遍历list
        for (index in list.size - 1 downTo 0) {
            val materialDataItemBean: MaterialDataItemBean = list[index]
            val materialPackageBean = materialDataItemBean.materialPackageBean
            val pic = materialPackageBean?.materialBeans?.get(0)?.pic
            pic?.let {
                val fileName = UrlUtil.getUrlFileName(it)
                if (templateIndexMap.containsKey(fileName)) {
                    // 获取到表示i是新素材的下标
                    list.removeAt(index)
                }
            }
        }
        //过滤完成后的数据列表
        val materials: MutableList<MaterialDataItemBean> = list


        // A non-empty result is the caller's own mutated list, not a copy; an empty result is a
        // new ArrayList.
        return if (materials.isNotEmpty()) materials else ArrayList()
    }

    /**
     * 保存自建模板
     * 把自建模板保存到对应的目录下
     * 之后查询本地数据就能得到该模板
     *
     * 返回模板的包数据
     */
    suspend fun saveCurrentCustomTemplateText(name: String): MaterialPackageBean? {
        return TemplateTextMaterialRepository.instance.saveCurrentCustomTemplateText(name)
    }
}
