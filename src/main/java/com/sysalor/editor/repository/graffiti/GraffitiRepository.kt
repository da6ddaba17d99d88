/*
 * Supplies graffiti material to the editor. It builds the list of bundled graffiti packages from
 * the app assets, with a custom-graffiti entry first and line items around the packages. It loads
 * the bitmaps of a chosen package from assets or from a disk directory, and hands database queries
 * and free-date updates to ServiceMaterialRepository. The path that getGraffitiFromAssets writes
 * into picBgImage is what getGraffitiBitmaps reads back to find the images.
 */
package com.sysalor.editor.repository.graffiti

import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ColorUtil
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.editor.util.toBeanList
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class GraffitiRepository {

    companion object {
        /**
         * The default lazy delegate is synchronized, so every thread gets the same instance,
         * created on first access.
         */
        val instance: GraffitiRepository by lazy { GraffitiRepository() }
    }

    /**
     * Walks directories depth first and calls onBitmap once for each plain file, in listFiles
     * order. Nothing is caught here, so any exception ends the walk; getGraffitiBitmaps catches it
     * and reports an empty list.
     */
    fun loadBitmapsFromDir(file: File, onBitmap: (bitmap: Bitmap) -> Unit) {
        if (file.isDirectory) {//是文件夹
            file.listFiles().forEach {
                loadBitmapsFromDir(it, onBitmap)
            }
        } else {
            val bitmap = BitmapUtil.decodeFile(EditorLib.getContext(), file.absolutePath)
            onBitmap(bitmap)
        }
    }

    /**
     * Runs on Dispatchers.IO, so resultCallbck is invoked on an IO thread, not the caller's. Only
     * the first material bean's picBgImage is used. An empty bean list makes get(0) throw, which
     * is caught, so the callback gets an empty list, just as it does for a null or empty path.
     */
    suspend fun getGraffitiBitmaps(
        materialDataItemBean: MaterialDataItemBean,
        resultCallbck: (List<Bitmap>) -> Unit
    ) {
        withContext(Dispatchers.IO) {
            try {
                val path =
                    materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.picBgImage
                if (path.isNullOrEmpty()) {
                    resultCallbck(emptyList())
                } else {
                    val bitmaps = arrayListOf<Bitmap>()
                    // Bundled graffiti lives in the assets, downloaded graffiti on disk
                    if (path.startsWith("graffiti")) {
                        // assets.list returns only child names, not full paths, so each name is
                        // joined to path before decoding. A null listing leaves bitmaps empty.
                        EditorLib.getContext().assets.list(path)?.forEach { name ->
                            val bitmap = BitmapUtil.decodeAsset(
                                EditorLib.getContext(), "$path/$name"
                            )
                            bitmaps.add(bitmap)
                        }
                    } else {
                        loadBitmapsFromDir(File(path)) {
                            bitmaps.add(it)
                        }
                    }
                    resultCallbck(bitmaps)
                }
            } catch (e: Exception) {
                resultCallbck(emptyList())
            }
        }
    }

    /**
     * The list starts with the custom entry, followed by a LineItem, one package per subfolder of
     * the assets "graffiti" folder, and a closing LineItem. For example, two subfolders give 1 + 1
     * + 2 + 1 = 5 items.
     */
    fun getGraffitiFromAssets(): List<MaterialDataItemBean> {
        val list = ArrayList<MaterialDataItemBean>()

        val graffitiAddPackageBean = MaterialPackageBean()
        graffitiAddPackageBean.apply {
            themePackageDescription = ""
            themeId = ""
        }

        graffitiAddPackageBean.categoryId = MaterialCategory.Graffiti.categoryid
        graffitiAddPackageBean.isDownload = true

        MaterialDbBean().apply {
            titleBgColor =
                ColorUtil.getHexString(
                    ContextCompat.getColor(
                        BaseContext.instance.context,
                        R.color.e_app_accent
                    )
                )

            categoryId = MaterialCategory.Graffiti.categoryid
            themeDescription = EditorLib.getContext().getString(R.string.a001)
            materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_ic_graffiti_custom)
            cornerType = CornerType.ALL

            id = ""
            pic = ""
            // Set inside apply, so the package holds exactly this one bean. Readers such as
            // getGraffitiBitmaps take index 0.
            graffitiAddPackageBean.materialBeans = arrayListOf(this)
        }

        list.add(
            MaterialDataItemBean(
                2,
                graffitiAddPackageBean,
                false
            )
        )

        // If the folder is missing, list returns null and this becomes empty. The result then
        // holds only the custom entry and the two line items.
        val graffiti =
            EditorLib.getContext().assets.list("graffiti")?.map {
                "graffiti/${it}"
            } ?: emptyList()

        list.add(MaterialDataItemBean.LineItem())

        graffiti.forEachIndexed { i, s ->
            val iconPath = s + "/icon.webp"
            val picPath = s + "/素材"

            val graffitiPackageBean = MaterialPackageBean()
            graffitiPackageBean.apply {
                themePackageDescription = ""
                themeId = iconPath
            }
            graffitiPackageBean.categoryId = MaterialCategory.Graffiti.categoryid
            graffitiPackageBean.isDownload = true

            MaterialDbBean().apply {
                titleBgColor = "#5edcdb"

                categoryId = MaterialCategory.Graffiti.categoryid
                // The label number is 1-based. The first folder (i = 0) is labelled "SP" followed
                // by getIndex(1).
                themeDescription = "SP" + getIndex(i + 1)
                materialLoadSealed = MaterialLoadSealed.AssetsMaterial(iconPath)
                cornerType = getCornerType(i, graffiti)

                // The icon path serves as both the bean id and the package themeId.
                // updateListMaterialDataFreeDate matches items by that themeId.
                id = iconPath
                picBgImage = picPath
                graffitiPackageBean.materialBeans = arrayListOf(this)
            }

            list.add(
                MaterialDataItemBean(
                    2,
                    graffitiPackageBean,
                    false
                )
            )
        }
        list.add(MaterialDataItemBean.LineItem())
        return list
    }

    /**
     * Runs the category query on the io scheduler and delivers results on the main thread. Each
     * emission is converted to package beans, then to item beans.
     */
    fun getGraffitiMaterials(delayMs: Int): Observable<MutableList<MaterialDataItemBean>> {
        return MaterialLocalData.getInstance().observableData
            .getMaterialsByCategoryIds(listOf(MaterialCategory.Graffiti.categoryid))
            .map {
                val list = it.toBeanList(MaterialPackageBean::class.java)
                ServiceMaterialRepository.instance.toMaterialDataItemBeanList(list)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    suspend fun getMaterialDateItemByThemeId(themeId: String): List<MaterialDataItemBean>? {
        return ServiceMaterialRepository.instance.getMaterialItemByThemeId(themeId)
    }

    /**
     * Updates every item whose themeId equals the target's, not just the first match, and does
     * nothing for a null list. Because null equals null in Kotlin, items with no package match a
     * target whose package or themeId is null.
     */
    suspend fun updateListMaterialDataFreeDate(
        list: List<MaterialDataItemBean>?,
        materialDataItemBean: MaterialDataItemBean
    ) {
        list?.forEach {
            if (it.materialPackageBean?.themeId == materialDataItemBean.materialPackageBean?.themeId) {
                ServiceMaterialRepository.instance
                    .updateMaterialDataItemFreeDate(it)
            }
        }
    }

    suspend fun updateMaterialDataFreeDate(
        materialDataItemBean: MaterialDataItemBean
    ) {
        ServiceMaterialRepository.instance
            .updateMaterialFreeDate(materialDataItemBean, false)
    }
}
