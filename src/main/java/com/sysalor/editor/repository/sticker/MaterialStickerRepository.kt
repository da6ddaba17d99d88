/*
 * Loads a theme's sticker material package from local storage or the server and records a
 * package's free date. The LiveData path maps the database's packages for the theme through URL
 * matching, JSON conversion and Gson parsing. The Observable path reads the stored package JSON
 * and falls back to a server query when the parsed bean has no categoryId. A lazy singleton serves
 * as the shared entry point.
 */
package com.sysalor.editor.repository.sticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.Transformations
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.toBean
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.data.service.MaterialServiceData
import com.sysalor.material.repositorys.material.MaterialDbRepository
import io.reactivex.Observable
import material.local.convert.PackageToJson
import material.repository.MaterialPackageRepository
import material.repository.PicUrlMatcher

class MaterialStickerRepository {
    fun getLocalMaterialByThemeIdLiveData(themeId: String): LiveData<MaterialPackageBean> {
        // Obtains the shared package repository before the lookup
        MaterialPackageRepository.instance
        val packageJson = Transformations.map(
            Transformations.map(
                MaterialDbRepository.instance.observePackagesByThemeId(themeId),
                PicUrlMatcher("")
            ),
            PackageToJson()
        )
        // A null or empty JSON string yields a null value in the LiveData rather than a parse
        // attempt.
        return Transformations.map(packageJson) {
            if (it.isNullOrEmpty()) {
                null
            } else {
                GsonUtil.fromJson(it, MaterialPackageBean::class.java)
            }
        }
    }


    fun getMaterialByThemePackageId(
        themePackageId: String,
        themeId: String
    ): Observable<MaterialPackageBean> {

        // When the stored JSON does not parse to a bean, an empty bean is emitted instead, so a
        // missing local package still reaches the fallback check below.
        return Observable.create<MaterialPackageBean> {
            val packageJson =
                MaterialLocalData.getInstance().normalData.getPackageJson(themeId)
            val bean = packageJson.toBean(MaterialPackageBean::class.java)
            if (bean != null) {
                it.onNext(bean)
            } else {
                it.onNext(MaterialPackageBean())
            }
        }.flatMap<MaterialPackageBean> {
            // When categoryId is null, as it is on the empty bean, the server copy is requested
            // instead of the local one.
            if (it.categoryId == null) {
                getServiceMaterialData(themePackageId)
            } else {
                Observable.just(it)
            }
        }
    }

    /**
     * Parses the response as a list and returns its first entry with the description replaced by
     * the title. An empty list makes it[0] throw inside map, which reaches subscribers as an
     * Observable error.
     */
    fun getServiceMaterialData(themePackageId: String): Observable<MaterialPackageBean> {
        return MaterialServiceData.getInstance()
            .loadThemePackages(
                themePackageId,
                1,
                1
            )
            .map {
                GsonUtil.fromJsonToList(it, MaterialPackageBean::class.java)
            }
            .map {
                it[0].themePackageDescription = it[0].themePackageTitle
                it[0]
            }
    }

    fun localMaterialIsExists(themeId: String): Boolean {
        // A theme counts as present locally only when its stored package JSON is non-empty.
        return (MaterialLocalData.getInstance().normalData.getPackageJson(themeId).isNotEmpty())
    }


    /**
     * Stores an empty string as the free date for the package.
     */
    suspend fun updateMaterialFreeDate(themePackageId: String) {
        MaterialLocalData.getInstance().updateFreeData(
            themePackageId, ""
        )
    }

    suspend fun updateMaterialFreeDate(themePackageId: String,freeDate:String) {
        MaterialLocalData.getInstance().updateFreeData(
            themePackageId, freeDate
        )
    }


    companion object {
        val instance: MaterialStickerRepository by lazy {
            MaterialStickerRepository()
        }
    }
}
