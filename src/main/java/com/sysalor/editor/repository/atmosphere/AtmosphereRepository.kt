/*
 * Builds the list of atmosphere materials bundled in app assets and passes database, download and
 * free-date work on to ServiceMaterialRepository. assetsAtmosphere turns each subfolder of
 * "atmosphere" into a group of items marked as downloaded, each group followed by a divider item.
 * getAtmosphereMaterialBitmap prefers a file at a material's pic path and otherwise loads through
 * its MaterialLoadSealed. Callers share one instance through the companion.
 */
package com.sysalor.editor.repository.atmosphere

import android.graphics.Bitmap
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable

class AtmosphereRepository {
    companion object {
        /**
         * The instance is created on first access; Kotlin's lazy is synchronized by default, so
         * concurrent first reads get the same object.
         */
        val instance: AtmosphereRepository by lazy {
            AtmosphereRepository()
        }
    }

    fun normalItem(): MutableList<MaterialDataItemBean> {
        val mutableListOf = mutableListOf<MaterialDataItemBean>()
        mutableListOf.addAll(assetsAtmosphere())
        return mutableListOf
    }

    /**
     * Eighteen colors, picked by folder position in assetsAtmosphere, so groupIndex must stay
     * below 18 or the lookup throws IndexOutOfBoundsException.
     */
    private val titleColors =
        "#dc5e5e,#795edc,#5e85dc,#5eb4dc,#a25edc,#d85edc,#615edc,#5edcdb,#dc5eae,#5edc9f,#aedc5e,#99dc5e,#dcdb5e,#dca55e,#dc825e,#dc5e88,#5edc73,#dc6a5e".split(
            ","
        )

    fun assetsAtmosphere(): MutableList<MaterialDataItemBean> {
        val mutableList = mutableListOf<MaterialDataItemBean>()
        val assetManager = BaseContext.instance.context.assets
        // AssetManager.list returns the folder's entries; a null result skips the loop and the
        // method returns an empty list.
        val list = assetManager.list("atmosphere")

        val materials = mutableListOf<String>()
        list?.forEach {
            materials.add("atmosphere/$it")
        }

        materials.forEachIndexed { groupIndex, parent ->
            val name = parent.replace("atmosphere/", "")
            val imageNames = assetManager.list(parent)?.toList()
            // Each file in the folder becomes one package holding a single material, with the file
            // name used as both themeId and id.
            val atmosphereDates = imageNames?.mapIndexed { index, child ->
                MaterialDataItemBean(2, MaterialPackageBean().apply {
                    themePackageDescription = ""
                    themeId = child
                    categoryId = MaterialCategory.ATMOSPHERE.categoryid
                    isDownload = true
                    materialBeans = arrayOf(
                        MaterialDbBean().apply {
                            titleBgColor = titleColors[groupIndex]
                            categoryId = MaterialCategory.ATMOSPHERE.categoryid
                            // The first file (index 0) gets the folder name plus getIndex(1).
                            themeDescription = name + getIndex(index + 1)
                            // Full asset path, such as "atmosphere/Sun/a.png", used when loading
                            // the bitmap.
                            materialLoadSealed = MaterialLoadSealed.AssetsMaterial("$parent/$child")
                            cornerType = getCornerType(index, imageNames)
                            id = child
                            // For id "a.png" this gives "pica.png"; getAtmosphereMaterialBitmap
                            // uses it only if a file exists at that path.
                            pic = "pic${id}"
                        }).filterNotNull()
                }, false)
            }?.toMutableList()
            // A divider is added after every folder whose listing is not null, even an empty one.
            if (atmosphereDates != null) {
                mutableList.addAll(atmosphereDates)
                mutableList.add(MaterialDataItemBean.LineItem())
            }
        }

        return mutableList
    }

    /**
     * 获取本地氛围标签
     */
    fun getAtmosphereMaterials(position: Int): Observable<MutableList<MaterialDataItemBean>> {
        return ServiceMaterialRepository.instance.getLocalMaterialDatas(
            position,
            arrayOf(MaterialCategory.ATMOSPHERE, MaterialCategory.SMART_ATMOSPHERE)
        )
    }


    suspend fun getAtmosphereMaterialBitmap(materialDataItemBean: MaterialDataItemBean): Bitmap? {
        // Only the first material bean is used; an empty array makes get(0) throw.
        val materialDbBean = materialDataItemBean.materialPackageBean?.materialBeans?.get(0)
        return if (FileUtil.isFileExist(materialDbBean?.pic)) {
            BitmapUtil.decodeFile(
                BaseContext.instance.context,
                materialDbBean?.pic
            )
        } else {
            materialDbBean?.materialLoadSealed?.getBitmap(BaseContext.instance.context)
        }
    }

    fun getMaterialDataItemByThemeIdObservable(themeId: String): Observable<MutableList<MaterialDataItemBean>> {
        return ServiceMaterialRepository.instance.getMaterialItemByThemeIdObservable(themeId)
    }

    suspend fun getMaterialDateItemByThemeId(themeIds: String): List<MaterialDataItemBean>? {
        return ServiceMaterialRepository.instance.getMaterialItemByThemeId(themeIds)
    }

    /**
     * 更新mateirlData 免费表
     */
    suspend fun updateListMaterialDataFreeDate(
        listItem: List<MaterialDataItemBean>?,
        materialDataItemBean: MaterialDataItemBean
    ) {
        // A null list returns without any update.
        listItem ?: return
        for (item in listItem) {
            // Kotlin's nullable equals treats two null themeIds as equal, so items with no themeId
            // match a target with no themeId.
            if (item.materialPackageBean?.themeId.equals(materialDataItemBean.materialPackageBean?.themeId)) {
                ServiceMaterialRepository.instance.updateMaterialDataItemFreeDate(item)
            }
        }
    }

    suspend fun updateMaterialDataFreeDate(item: MaterialDataItemBean) {
        ServiceMaterialRepository.instance.updateMaterialFreeDate(item, false)
    }

    /**
     * 下载素材
     */
    fun downloadMaterial(materialDataItemBean: MaterialDataItemBean): Observable<Int> {
        return ServiceMaterialRepository.instance.downloadMaterials(
            materialDataItemBean,
            BaseContext.instance.getString(R.string.anal_photo_mask_material)
        )
    }
}
