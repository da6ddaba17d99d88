/*
 * Fetches one page of packages for a package id from the material API and turns the response into
 * MaterialPackageBean lists. The raw response passes through ThemeListMapper, then each item
 * through PackageBeanMapper, and the collected list through MaterialBeanMapper. The result is a
 * single Observable.
 */
package com.sysalor.material.repositorys.material

import com.sysalor.material.bean.db.MaterialPackageBean

import app.config.AppConfig
import app.material.core.data.mapper.MaterialBeanMapper
import app.material.core.data.mapper.PackageBeanMapper
import material.network.MaterialRetrofitClient
import material.network.ThemeListMapper

import io.reactivex.Observable

class MaterialListRepository {
    companion object {
        @get:JvmName("instanceValue")
        private val instance: MaterialListRepository by lazy { MaterialListRepository() }
        fun getInstance() = instance
    }

    fun loadMaterialPackages(themePackageId: String, pageNum: Int, pageSize: Int): Observable<List<MaterialPackageBean>> {
        // AppConfig.extraHeaders is added last, so any of its keys override the paging keys with
        // the same name.
        val map = hashMapOf<String, String>().apply {
            put("themeBagId", themePackageId)
            put("currentPage", pageNum.toString())
            put("showCount", pageSize.toString())
            putAll(AppConfig.extraHeaders)
        }

        return MaterialRetrofitClient.api.getTheme(map)
            .map(ThemeListMapper)
            .flatMap {
                // An empty page emits an empty list directly and skips both bean mappers.
                if (it.isEmpty()) {
                    Observable.just<List<MaterialPackageBean>>(arrayListOf())
                } else {
                    Observable.fromIterable(it)
                        .map(PackageBeanMapper())
                        .toList()
                        .flatMap(MaterialBeanMapper())
                        .toObservable()
                }
            }
    }
}
