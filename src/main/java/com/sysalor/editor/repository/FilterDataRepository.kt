/*
 * Builds the list of filter items shown to the user from two sources: filter images bundled in the
 * app's assets and filter packages stored by the material data layer. getLocalMaterials loads a
 * page of filter-category packages, converts them to MaterialPackageBean and flattens them through
 * buildFilterItems, putting the asset filters first only on page one. Every item gets a corner
 * shape from its position in its group, and a line item closes each group.
 * getMaterialPackageByThemeId and materialDbIsFree read one package by theme id from the same
 * stored JSON.
 */
package com.sysalor.editor.repository

import android.content.Context
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.bean.FilterItemBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.getIndex
import com.sysalor.editor.util.toBean
import com.sysalor.editor.util.toBeanList
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable

class FilterDataRepository {
    companion object {
        val instance: FilterDataRepository by lazy { FilterDataRepository() }
        /**
         * Default lock values passed to loadPackagesObservable when the caller gives none.
         */
        val NORMAL_BG_AD_LOCKS = arrayListOf(0, 1, 2)
    }

    private fun getLocalFilter(context: Context): List<FilterItemBean> {
        // Title background colors keyed by the name of each folder under assets/filters; a folder
        // not listed here leaves titleBgColor null.
        val map = mapOf(
            "BR" to "#ef7aef",
            "BW" to "#9370DB",
            "CD" to "#13dcee",
            "FD" to "#c5c4ec",
            "FL" to "#37e4b5",
            "NT" to "#ceb7c1",
            "PR" to "#edb6a2",
            "TN" to "#8fbed9",
            "UR" to "#ec7030",
            "VB" to "#df5870",
            "WM" to "#eba625"
        )
        val list = ArrayList<FilterItemBean>()
        val filters = context.assets.list("filters")
        // Each subfolder of assets/filters is one group, and each file in it becomes one item; a
        // null folder listing yields an empty result.
        filters?.forEachIndexed { index, s ->
            val ss = context.assets.list("filters/${filters[index]}")
            ss?.forEachIndexed { index2, s2 ->
                var cornerType = CornerType.NONE
                if (index2 == 0) {
                    cornerType = CornerType.LEFT
                }
                // This check runs after the LEFT one, so a folder holding a single file ends up
                // RIGHT, not LEFT.
                if (index2 == ss.size - 1) {
                    cornerType = CornerType.RIGHT
                }

                list.add(FilterItemBean(4).apply {
                    materialDbBean = MaterialDbBean().apply {
                        pic = "filters/${filters[index]}/$s2"
                        // The name is the folder name followed by getIndex of the 1-based
                        // position, so the third file of folder BW uses getIndex(3).
                        themeName = "${filters[index]}${getIndex(index2 + 1)}"
                        themeDescription = "${filters[index]}${getIndex(index2 + 1)}"
                        titleBgColor = map[filters[index]]
                        this.cornerType = cornerType
                        id = "20200724filtersES$index2"
                        materialLoadSealed = MaterialLoadSealed.AssetsMaterial(pic ?: "")
                    }
                })
            }
            // Separator after every folder, including an empty one.
            list.add(FilterItemBean.lineItem())
        }

        return list
    }

    fun getLocalMaterials(
        adLocks: List<Int> = NORMAL_BG_AD_LOCKS,
        pageNo: Int,
        pageSize: Int
    ): Observable<MutableList<FilterItemBean>> {
        return MaterialLocalData
            .getInstance().observableData
            .loadPackagesObservable(
                arrayListOf(MaterialCategory.Filter.categoryid),
                adLocks,
                pageNo,
                pageSize
            )
            .map { it.toBeanList(MaterialPackageBean::class.java) }
            .map {
                mutableListOf<FilterItemBean>().apply {
                    if (pageNo == 1) {
                        // Built-in asset filters are added only when pageNo is 1
                        addAll(
                            this@FilterDataRepository.getLocalFilter(
                                BaseContext.instance.context
                            )
                        )
                    }
                    // Stored packages follow any asset filters, each one flattened to its
                    // materials plus a separator.
                    addAll(it.buildFilterItems())
                }
            }
    }

    fun getMaterialPackageByThemeId(themeId: String): List<FilterItemBean> {
        val bean = MaterialLocalData
            .getInstance()
            .normalData
            .getPackageJson(themeId)
            .toBean(MaterialPackageBean::class.java)
        // If the package JSON does not parse, the list stays empty, so the result is empty with no
        // separator item.
        val list = arrayListOf<MaterialPackageBean>()
        bean?.let {
            list.add(it)
        }
        return list.buildFilterItems()
    }

    /**
     * Mutates each material bean in place before wrapping it in a FilterItemBean, so passing the
     * same beans again would add a second index suffix to themeDescription.
     */
    fun List<MaterialPackageBean>.buildFilterItems(): List<FilterItemBean> {
        return mutableListOf<FilterItemBean>().apply {
            this@buildFilterItems.forEachIndexed { index, it ->
                it.materialBeans?.forEachIndexed { materialIndex, bean ->
                    bean.cornerType = CornerType.NONE
                    // Order matters: LEFT for the first, RIGHT for the last, then ALL overrides
                    // both when the package has exactly one material; with three materials the
                    // shapes are LEFT, NONE, RIGHT.
                    if (materialIndex == 0) {
                        bean.cornerType = CornerType.LEFT
                    }
                    if (materialIndex == it.materialBeans!!.size - 1) {
                        bean.cornerType = CornerType.RIGHT
                    }
                    if ((it.materialBeans?.size ?: 0) == 1) {
                        bean.cornerType = CornerType.ALL
                    }

                    // Stored materials load from a file path, unlike asset filters, which use
                    // AssetsMaterial.
                    bean.pic?.let { pic ->
                        bean.materialLoadSealed = MaterialLoadSealed.FileMaterial(pic)
                    }

                    bean.apply {
                        themeDescription =
                            themeDescription + getIndex(materialIndex + 1)
                    }

                    add(
                        FilterItemBean(
                            2,
                            materialDbBean = bean,
                            value = 100,
                            themeId = it.themeId,
                            themePackageDescription = it.themePackageDescription,
                        )
                    )
                }
                // Added even when a package has no materials, so such a package contributes only a
                // separator.
                add(FilterItemBean.lineItem())
            }
        }
    }

    /**
     * Returns true unless a material with the given id is found; if several packages hold that id,
     * the last match decides.
     */
    suspend fun materialDbIsFree(themeId: String, materialId: String): Boolean {
        var isFree = true

        GsonUtil.fromJsonToList(
            MaterialLocalData
                .getInstance()
                .normalData
                .getPackageJson(themeId),
            MaterialPackageBean::class.java
        )
            .forEach {
                it.materialBeans?.forEach { materialDbBean ->
                    if (materialId == materialDbBean.id) {
                        isFree = materialDbBean.materialIsFree()
                    }
                }
            }

        return isFree
    }
}
