/*
 * Supplies mosaic background materials to the editor. Stored and theme-scoped items come from
 * ServiceMaterialRepository, and getMosaicFromAssets builds items from the app's mosaic asset
 * folder. Items built from assets get resType 1 and an asset-relative pic path.
 * getMosaicMaterialBitmap checks those two values to choose between decoding from assets and
 * decoding from a file. One shared instance is reached through getInstance.
 */
package com.sysalor.editor.repository.mosaic

import android.graphics.Bitmap
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable

class MosaicRepository {
    companion object {
        private val instance: Lazy<MosaicRepository> = lazy { MosaicRepository() }
        fun getInstance(): MosaicRepository {
            return instance.value
        }
    }

    fun getLocalMosaicByThemeIdObservable(themeId: String): Observable<MutableList<MaterialDataItemBean>> {
        return ServiceMaterialRepository.instance.getMaterialItemByThemeIdObservable(themeId)
    }

    /**
     * Passes SMALL_BACKGROUND as the only entry of the category array, the same category that
     * getMosaicFromAssets sets on its items.
     */
    fun getLocalMosaicList(categoryId: Int): Observable<MutableList<MaterialDataItemBean>> {
        return ServiceMaterialRepository.instance.getLocalMaterialDatas(
            categoryId,
            arrayOf(MaterialCategory.SMALL_BACKGROUND)
        )
    }

    suspend fun getMaterialDateItemByThemeId(themeid: String): List<MaterialDataItemBean>? {
        return ServiceMaterialRepository.instance.getMaterialItemByThemeId(themeid)
    }

    /**
     * Indexed by theme folder position in getMosaicFromAssets: the first folder gets #FC5730 and
     * the second #B0A3F9, so the asset layout is expected to hold at most two theme folders.
     */
    private val titleColors = "#FC5730,#B0A3F9".split(",")

    /**
     * 得到本地的Mosaic背景
     */
    fun getMosaicFromAssets(): List<MaterialDataItemBean> {
        val mosaicLists = ArrayList<MaterialDataItemBean>()
        val assetManager = BaseContext.instance.context.assets
        val directories = assetManager.list("mosaic")
        val assetsFolder = ArrayList<String>()
        directories?.forEach {
            assetsFolder.add("mosaic/$it")
        }
        // Each theme folder maps to a list with one item per entry inside it. For example, entry
        // m1 in mosaic/Pixel yields id and themeId m1, thumbnail mosaic/Pixel/m1/cd.webp and full
        // image mosaic/Pixel/m1/asset.webp.
        val themeList = assetsFolder.mapIndexed { index, themeName ->
            val title = themeName.replace("mosaic/", "")
            val imageNames = assetManager.list(themeName)?.toList()
            val materials = imageNames?.mapIndexed { index1, s ->
                val bean = MaterialPackageBean()
                bean.themePackageDescription = ""
                bean.themeId = s
                bean.categoryId = MaterialCategory.SMALL_BACKGROUND.categoryid
                bean.isDownload = true
                bean.materialBeans = listOf(MaterialDbBean().also {
                    it.titleBgColor = titleColors[index]
                    it.categoryId = MaterialCategory.SMALL_BACKGROUND.categoryid
                    it.themeDescription = title + getIndex(index1 + 1)
                    it.materialLoadSealed = MaterialLoadSealed.AssetsMaterial("${themeName}/$s/cd.webp")
                    it.cornerType = getCornerType(index1, imageNames)
                    it.id = s
                    // resType 1 makes getMosaicMaterialBitmap read pic through the asset manager
                    // rather than as a file path.
                    it.resType = 1
                    it.pic = "$themeName/$s/asset.webp"
                })
                return@mapIndexed MaterialDataItemBean(2, bean, false)
            }
            return@mapIndexed materials
        }

        // A theme whose listing returned null is skipped with no separator. An empty theme still
        // adds a LineItem, so each non-null theme ends with exactly one separator.
        themeList.forEach { dataItemBeans ->
            dataItemBeans?.let {
                mosaicLists.addAll(it)
                mosaicLists.add(MaterialDataItemBean.LineItem())
            }
        }
        return mosaicLists
    }

    suspend fun getMosaicMaterialBitmap(bean: MaterialDataItemBean): Bitmap? {
        val materialBeans = bean.materialPackageBean?.materialBeans
        // Only the first material of the package is read. resType 1 means pic is an asset path,
        // and any other value is treated as a file path.
        if (null != materialBeans?.get(0) && materialBeans[0].resType == 1) {
            return BitmapUtil.decodeAsset(BaseContext.instance.context, materialBeans[0].pic)
        }
        return BitmapUtil.decodeFile(BaseContext.instance.context, (materialBeans?.get(0))?.pic)
    }

    suspend fun updateListMaterialDataFreeDate(beans: List<MaterialDataItemBean>?, itemBean: MaterialDataItemBean){
        beans?.forEach {
            // String?.equals treats two nulls as equal, so when itemBean has a null themeId, every
            // item without a themeId is updated too.
            if (it.materialPackageBean?.themeId.equals(itemBean.materialPackageBean?.themeId)) {
                ServiceMaterialRepository.instance.updateMaterialDataItemFreeDate(it)
            }
        }
    }

    suspend fun updateMaterialDataFreeDate(bean: MaterialDataItemBean) {
        ServiceMaterialRepository.instance.updateMaterialFreeDate(bean,false)
    }
}
