/*
 * Reads stored material packages synchronously on the calling thread and returns them as Gson JSON
 * strings. It returns either one package matched by theme id and picture, or all packages of the
 * given categories.
 */
package com.sysalor.material.data.local

import material.repository.MaterialPackageRepository
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.google.gson.Gson

class MaterialLocalDataByNormal {
    companion object {
        private val instance: Lazy<MaterialLocalDataByNormal> = lazy { MaterialLocalDataByNormal() }

        @JvmStatic
        fun getInstance() = this.instance.value
    }

    /**
     * 获取一个包的json数据，没有时返回空字符串
     */
    fun getPackageJson(themeId: String, pic: String = ""): String {
        return MaterialPackageRepository.getInstance().findMatchingPackage(themeId, pic)?.let {
            Gson().toJson(it)
        } ?: run {
            ""
        }
    }

    fun getPackagesJson(categoryIds: List<Int>): String {
        // The DAO query runs on the caller's thread, and the whole result list is serialized in
        // one string.
        val list = MaterialDbRepository.getInstance().database.getMaterialPackageDao().findByCategoryIds(categoryIds)
        return Gson().toJson(list)
    }

}
