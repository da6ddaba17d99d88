/*
 * Builds the item lists for the clipboard background picker from three sources: folders bundled
 * under assets, two fixed resource entries, and packages kept in local material storage. Each
 * group becomes BackgroundItemBean entries followed by a LineItem separator. Corner type comes
 * from the item's position in its group, and descriptions are numbered from 1 through getIndex.
 * assetsBackgroundDatas is built once on first access and cached, while the package methods read
 * storage on every call. getLocalBackgroundDataList does that reading on the io scheduler and
 * delivers results on the main thread.
 */
package com.sysalor.editor.repository.clipboard

import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.extensions.resToString
import com.sysalor.editor.R
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.editor.util.toBean
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ClipboardBackgroundRepository {
    companion object {
        val instance by lazy { ClipboardBackgroundRepository() }
    }

    // Title color per asset folder, picked by the folder's index
    private val colors = "#dc5e5e,#795edc,#5e85dc,#5eb4dc,#a25edc,#d85edc,#615edc,#5edcdb,#dc5eae,#5edc9f,#aedc5e,#99dc5e,#dcdb5e,#dca55e,#dc825e,#dc5e88,#5edc73,#dc6a5e".split(",")

    /**
     * Each subfolder of clipboard/background is one group titled by the folder name; a folder
     * holding two files yields two items and one LineItem. The folder index picks the color, so it
     * must stay below colors.size, which is 18.
     */
    val assetsBackgroundDatas: MutableList<BackgroundItemBean> by lazy {
        val assets = BaseContext.instance.context.assets
        val paths = ArrayList<String>()
        assets.list("clipboard/background")?.forEach {
            paths.add("clipboard/background/${it}")
        }
        val list = ArrayList<BackgroundItemBean>()
        paths.forEachIndexed { index, path ->
            val title = path.replace("clipboard/background/", "")
            // A folder for which list returns null is skipped entirely, including its separator.
            val fileNames = assets.list(path)?.toList()
            if (fileNames != null) {
                val items = fileNames.mapIndexed { materialIndex, fileName ->
                    val material = MaterialLoadSealed.AssetsMaterial("$path/$fileName")
                    MaterialDbBean().apply {
                        titleBgColor = colors[index]
                        themeDescription = title + getIndex(materialIndex + 1)
                        this.materialLoadSealed = material
                        categoryId = MaterialCategory.SMALL_BACKGROUND.categoryid
                        // Every item in a folder gets the same id string, derived from that
                        // folder's color.
                        id = colors[index].hashCode().toString()
                        pic = "$path/$fileName"
                    }.let {
                        // Asset items use 5 as the last argument, like the package items below,
                        // while the two default items use 2 and 3.
                        BackgroundItemBean(it, false, getCornerType(materialIndex, fileNames), 5)
                    }
                }.toMutableList()
                list.addAll(items)
                list.add(BackgroundItemBean.LineItem())
            }
        }
        list
    }

    /**
     * Returns a fresh list on each call: an image entry, a color entry, then a separator, both
     * entries using the app accent color as title background.
     */
    fun getBackgroundDefaultItem(): MutableList<BackgroundItemBean> {
        val list = mutableListOf<BackgroundItemBean>()
        val imageMaterialDbBean = MaterialDbBean()
        imageMaterialDbBean.apply {
            this.titleBgColor = BaseContext.instance.getString(R.string.e_app_accent_color)
            themeDescription = R.string.e_image.resToString()
            this.materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_bg_image)
        }
        list.add(
            BackgroundItemBean(imageMaterialDbBean, false, CornerType.ALL, 2)
        )
        val colorMaterialDbBean = MaterialDbBean()
        colorMaterialDbBean.apply {
            this.titleBgColor = BaseContext.instance.getString(R.string.e_app_accent_color)
            themeDescription = R.string.colour.resToString()
            this.materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_circle_bg_color)
        }
        list.add(
            BackgroundItemBean(colorMaterialDbBean, false, CornerType.ALL, 3)
        )
        list.add(BackgroundItemBean.LineItem())
        return list
    }

    /**
     * Reads the stored package JSON for themeId; if it does not convert to a bean, the result is
     * an empty list with no separator.
     */
    fun getBackgroundMaterialsByThemeId(themeId: String): MutableList<BackgroundItemBean> {
        val packageBean = MaterialLocalData.getInstance().normalData.getPackageJson(themeId)
            .toBean(MaterialPackageBean::class.java)
        val list = mutableListOf<BackgroundItemBean>()
        packageBean?.run {
            materialBeans?.forEachIndexed { index, e ->
                e.apply {
                    // A material with a null pic keeps its existing load source and description
                    // but still gets an item.
                    pic?.run {
                        e.materialLoadSealed = MaterialLoadSealed.FileMaterial(this)
                        e.themeDescription = e.themeDescription + getIndex(index + 1)
                    }
                }.let {
                    list.add(
                        BackgroundItemBean(
                            it,
                            false,
                            getCornerType(index, materialBeans!!),
                            5,
                            this.themeId,
                            this.themePackageDescription
                        )
                    )
                }
            }
            list.add(BackgroundItemBean.LineItem())
        }
        return list
    }

    /**
     * Requests one page of 20 packages from the big and small background categories with adLocks
     * 0, 1 and 2.
     */
    fun getLocalBackgroundDataList(page: Int): Observable<MutableList<BackgroundItemBean>> {
        val categoryIds = mutableListOf<Int>()
        categoryIds.add(MaterialCategory.BIG_BACKGROUND.categoryid)
        categoryIds.add(MaterialCategory.SMALL_BACKGROUND.categoryid)

        val modelList = mutableListOf<Int>()
        modelList.add(0)
        modelList.add(1)
        modelList.add(2)
        return MaterialLocalData.getInstance().observableData.loadPackagesObservable(
            categoryIds = categoryIds,
            adLocks = modelList,
            page = page,
            pageSize = 20
        ).map {
            // Converts the page's JSON into package beans before they are expanded into items.
            GsonUtil.fromJsonToList(it, MaterialPackageBean::class.java)
        }.map {
            val list = mutableListOf<BackgroundItemBean>()
            it.forEach { bean ->
                bean.materialBeans?.forEachIndexed { index, e ->
                    e.apply {
                        pic?.run {
                            e.materialLoadSealed = MaterialLoadSealed.FileMaterial(this)
                            e.themeDescription = e.themeDescription + getIndex(index + 1)
                        }
                    }.let {
                        list.add(
                            BackgroundItemBean(
                                it,
                                false,
                                getCornerType(index, bean.materialBeans!!),
                                5,
                                bean.themeId,
                                bean.themePackageDescription
                            )
                        )
                    }
                }
                // A separator follows every package, so a package with no materials still leaves a
                // lone LineItem.
                list.add(BackgroundItemBean.LineItem())
            }
            list
        }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }
}
