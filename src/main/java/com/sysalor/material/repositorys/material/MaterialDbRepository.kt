/*
 * Gives synchronous and LiveData access to stored material packages through the shared
 * MaterialDatabase DAO. Lookups are by themeId, category ids or paged category and ad-lock
 * filters. savePackages is the main write path. Unless told to insert as-is, it merges each
 * incoming package with locally stored packages of the same themeId before writing the whole list
 * in one insertAll.
 */
package com.sysalor.material.repositorys.material

import androidx.lifecycle.LiveData

import com.sysalor.material.MaterialManager
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.db.MaterialDatabase
import com.sysalor.material.util.log

/**
 * 描述：素材包数据库操作
 */
class MaterialDbRepository private constructor() {
    companion object {
        @get:JvmName("instanceValue")
        val instance by lazy { MaterialDbRepository() }

        fun getInstance() = instance
    }

    /**
     * The database opens when the lazy singleton is first built, so MaterialManager's context must
     * already be set by then.
     */
    val database = MaterialDatabase.getInstance(MaterialManager.instance.context)

    fun insertPackages(materialPackageBeans: List<MaterialPackageBean>) {
        database.getMaterialPackageDao().delete(materialPackageBeans)
    }

    fun queryPackagesByThemeId(themeId: String): List<MaterialPackageBean> {
        return database.getMaterialPackageDao().queryPackagesByThemeId(themeId)
    }

    fun observePackagesByThemeId(themeId: String): LiveData<List<MaterialPackageBean>> {
        return database.getMaterialPackageDao().observePackagesByThemeId(themeId)
    }

    fun queryPackagesByCategoryAndAdLock(
        categoryIds: List<Int>,
        adLocks: List<Int>,
        offset: Int,
        pageSize: Int
    ): List<MaterialPackageBean> {
        return database.getMaterialPackageDao().queryPackages(categoryIds, adLocks, pageSize, offset)
    }

    fun observePackagesByCategoryIds(categoryIds: List<Int>): LiveData<List<MaterialPackageBean>> {
        return database.getMaterialPackageDao().observeByCategoryIds(categoryIds)
    }

    /**
     * When isDeleteOldData is true, the list is inserted as given, with no addTime stamping and no merge
     * with local materials.
     */
    fun savePackages(materialPackageBeans: List<MaterialPackageBean>, isDeleteOldData: Boolean = false) {
        if (isDeleteOldData) {
            database.getMaterialPackageDao().insertAll(materialPackageBeans)
        } else {
            materialPackageBeans.forEach {
                // Only packages with no addTime yet get the current time, so a time set earlier is
                // kept.
                if (it.addTime == 0L) {
                    it.addTime = System.currentTimeMillis()
                }
                // 把本地相同 themeId 下已有的素材合并进来, 再按 pic 去重
                val queryMaterials = mutableListOf<MaterialDbBean>()
                // Incoming materials go first, so when pics collide the incoming bean wins over
                // the stored one. A null list starts the merge empty.
                it.materialBeans?.let { materialBeans -> queryMaterials.addAll(materialBeans) }
                log("素材中心", "themeId:${it.themeId}, 素材数量:${queryMaterials.size}")
                val packages = queryPackagesByThemeId(it.themeId)
                if (packages.isNotEmpty()) {
                    log("素材中心", "本地存在已经在下的相同 themeId 素材")
                    // Stored packages whose materialBeans is null are skipped.
                    packages.forEach { queryMaterialPackageBean ->
                        queryMaterials.addAll(queryMaterialPackageBean.materialBeans ?: return@forEach)
                    }
                }

                // Keeps the first bean for each pic. For example, incoming pics [a, b] and stored
                // [b, c] give [a, b(incoming), c]. Null is a valid key, so at most one bean with a
                // null pic survives.
                val used = mutableSetOf<String?>()
                val duplicateRemovalMaterial = mutableListOf<MaterialDbBean>()
                queryMaterials.forEach { materialDbBean ->
                    if (used.add(materialDbBean.pic)) {
                        duplicateRemovalMaterial.add(materialDbBean)
                    }
                }
                log("素材中心", "themeId:${it.themeId}, 最终素材数量:${duplicateRemovalMaterial.size}")
                it.materialBeans = duplicateRemovalMaterial
            }

            // Writing happens once, after every package in the list has been stamped and merged.
            database.getMaterialPackageDao().insertAll(materialPackageBeans)
        }
    }
}
