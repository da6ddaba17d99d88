/*
 * Fetches remote material lists through two repositories and maps each emitted list to a Gson JSON
 * string. Each fetch method reuses a single mapper instance held in its companion object. The
 * mappers keep no state and build a fresh Gson for each list.
 */
package com.sysalor.material.data.service

import material.repository.MaterialPackageRepository
import com.sysalor.material.repositorys.material.MaterialListRepository
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.functions.Function

class MaterialServiceData {
    companion object {
        private val instance: Lazy<MaterialServiceData> = lazy { MaterialServiceData() }

        @JvmStatic
        fun getInstance() = instance.value
    }

    fun loadThemePackages(themePackageId: String, page: Int, pageSize: Int): Observable<String> {
        return MaterialListRepository.getInstance().loadMaterialPackages(themePackageId, page, pageSize).map(ThemeListJsonMapper.instance)
    }

    fun fetchMaterials(materialApi: String, page: Int, pageSize: Int): Observable<String> {
        return MaterialPackageRepository.getInstance().loadThemePackages(materialApi, page, pageSize).map(MaterialListJsonMapper.instance)
    }

    /**
     * Keeps no fields, so the one shared instance can serve every stream at the same time.
     */
    class ThemeListJsonMapper : Function<List<*>, String> {
        companion object {
            val instance = ThemeListJsonMapper()
        }

        override fun apply(it: List<*>): String {
            return Gson().toJson(it)
        }
    }

    class MaterialListJsonMapper : Function<List<*>, String> {
        companion object {
            val instance = MaterialListJsonMapper()
        }

        /**
         * This works the same way as ThemeListJsonMapper. The element type is unchecked, so Gson
         * serializes whatever the list holds by reflection.
         */
        override fun apply(it: List<*>): String {
            return Gson().toJson(it)
        }
    }
}
