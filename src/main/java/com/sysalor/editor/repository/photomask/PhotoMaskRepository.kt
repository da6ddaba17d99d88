/*
 * Supplies photo-mask shapes and menu entries to the editor. Shapes either come from the app's
 * shape asset folder or from ServiceMaterialRepository, which also handles their downloads. Shapes
 * from the asset folder are built into item beans grouped by theme, with a LineItem after each
 * theme. normalShapeItem builds a single resource-backed entry, and getPhotoMaskMenus returns a
 * fixed tool menu. One shared instance is reached through getInstance.
 */
package com.sysalor.editor.repository.photomask

import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.PhotoMaskFunBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable

class PhotoMaskRepository {
    companion object {
        private val instance: Lazy<PhotoMaskRepository> = lazy { PhotoMaskRepository() }

        fun getInstance(): PhotoMaskRepository {
            return instance.value
        }
    }

    /**
     * 先默认从本地取
     */
    fun assetsShape(): List<MaterialDataItemBean>{
        val assetsShapeLists = ArrayList<MaterialDataItemBean>()
        val assetManager = BaseContext.instance.context.assets
        val directories = assetManager.list("shape")
        val assetsFolder = ArrayList<String>()
        directories?.forEach {
            assetsFolder.add("shape/$it")
        }
        // Each theme folder becomes a list with one item per file inside it. For example, file
        // s1.png in shape/basic yields id and themeId s1.png, loading path shape/basic/s1.png, pic
        // pics1.png and description SH followed by getIndex(1).
        val themeList = assetsFolder.mapIndexed { index, themeName ->
            val imageNames = assetManager.list(themeName)?.toList()
            val materials = imageNames?.mapIndexed { index1, s ->
                val bean = MaterialPackageBean()
                bean.themePackageDescription = ""
                bean.themeId = s
                bean.categoryId = MaterialCategory.PHOTO_MASK.categoryid
                bean.isDownload = true
                bean.materialBeans = listOf(MaterialDbBean().also {
                    // Every shape uses this one fixed title color, and unlike the mosaic asset
                    // items no resType is set.
                    it.titleBgColor = "#5edcdb"
                    it.categoryId = MaterialCategory.PHOTO_MASK.categoryid
                    it.themeDescription = "SH" + getIndex(index1 + 1)
                    it.materialLoadSealed = MaterialLoadSealed.AssetsMaterial("${themeName}/$s")
                    // The corner type is computed from the item's position and the full list of
                    // names in its theme folder.
                    it.cornerType = getCornerType(index1, imageNames)
                    it.id = s
                    it.pic = "pic" + s
                })
                return@mapIndexed MaterialDataItemBean(2, bean, false)
            }
            return@mapIndexed materials
        }

        // A null folder listing is skipped with no separator, while an empty one still adds a
        // LineItem.
        themeList.forEach { dataItemBeans ->
            dataItemBeans?.let {
                assetsShapeLists.addAll(it)
                assetsShapeLists.add(MaterialDataItemBean.LineItem())
            }
        }
        return assetsShapeLists
    }

    /**
     * 获取形状素材
     */
    fun getShapeList(apiType: String, categoryId: Int):Observable<MutableList<MaterialDataItemBean>>{
        return ServiceMaterialRepository.instance.getServiceMaterialDatas(categoryId,apiType)
    }

    fun getPhotoMaskMenus(): List<PhotoMaskFunBean> {
        // Three fixed entries in this order, each pairing a drawable icon with a string resource
        // label.
        val menuLists = listOf(
            PhotoMaskFunBean(
                R.drawable.e_ic_circle_color,
                R.string.e_text_color
            ),
            PhotoMaskFunBean(
                R.drawable.e_ic_gray_pattern,
                R.string.a016
            ),
            PhotoMaskFunBean(
                R.drawable.e_ic_gray_reverse,
                R.string.a018
            )
        )
        return menuLists
    }

    fun downloadShape(materialDataItemBean: MaterialDataItemBean,prefix: String):Observable<Int>{
        // The Observable of Int values comes straight from
        // ServiceMaterialRepository.downloadMaterials, with prefix passed through unchanged.
        return ServiceMaterialRepository.instance.downloadMaterials(materialDataItemBean,prefix)
    }

    /**
     * Uses item type 1 instead of the type 2 given to asset shapes. The item starts selected, with
     * ad lock 0 and LEFT corner, and it loads from a drawable resource rather than an asset path.
     * Its package has no themeId or category set.
     */
    fun normalShapeItem(): MaterialDataItemBean {
        val bean = MaterialPackageBean()
        val materialBeans = MaterialDbBean().also {
            it.isSelect = true
            it.materialLoadSealed = MaterialLoadSealed.ResMaterial(R.mipmap.e_shape_normal)
            it.adLock = 0
            it.cornerType = CornerType.LEFT
        }
        bean.materialBeans = listOf(materialBeans)
        return MaterialDataItemBean(
            1,
            bean,
            false
        )
    }
}
