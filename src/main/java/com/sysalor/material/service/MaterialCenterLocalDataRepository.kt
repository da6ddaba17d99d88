/*
 * Reads material packages from the local database through MaterialDbRepository, with no network
 * access, and returns them as plain lists, LiveData, or one-shot RxJava Observables. A single
 * shared instance, created lazily behind getInstance, also holds materialChangeLiveData, which
 * callers set or post to broadcast a MaterialChangeStatus to observers. Several methods reshape
 * results by cloning a package and narrowing its materialBeans to one entry, so callers get one
 * item per material. updateMaterialFreeData is the one writer: it stamps a new free-period date on
 * matching materials and saves the theme's packages back.
 */
package com.sysalor.material.service

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.repositorys.material.MaterialDbRepository
import com.sysalor.material.util.DateUtil
import com.sysalor.material.util.MaterialChangeStatus
import com.sysalor.material.util.UriUtil
import com.sysalor.material.util.log
import io.reactivex.Observable
import material.repository.MaterialPackageRepository

/**
 * 只是获取本地数据库，不进行网络请求
 */
class MaterialCenterLocalDataRepository {


    /**
     * Wraps the single id in a list to reuse the DAO's multi-category query; the list is read
     * synchronously on the calling thread.
     */
    fun getMaterialList(categoryId: Int): List<MaterialPackageBean> {
        return MaterialDbRepository.getInstance().database.getMaterialPackageDao().findByCategoryIds(arrayListOf(categoryId))

    }

    fun getMaterialListByLiveData(categoryId: Int): LiveData<List<MaterialPackageBean>> {
        // switchMap re-emits each list the DAO LiveData delivers through a fresh MutableLiveData;
        // setting value directly works because switchMap's function runs on the main thread.
        return Transformations.switchMap(
            MaterialDbRepository.getInstance().database.getMaterialPackageDao()
                .observeByCategoryIds(arrayListOf(categoryId))
        ) {
            val liveData = MutableLiveData<List<MaterialPackageBean>>()
            liveData.value = it
            liveData
        }
    }

    /**
     * 获取本地的素材数据
     */
    fun getMaterialPackageBeanByThemeId(themeId: String): List<MaterialPackageBean> {
        return MaterialDbRepository.getInstance().queryPackagesByThemeId(themeId)
    }

    /**
     * Returns a clone of the first package whose material's file name appears inside pic's file
     * name, narrowed to that one material, or null when nothing matches; for example, a pic file
     * name of abc_icon.png matches a material whose file name is icon.png.
     */
    fun getMaterialPackageBeanByThemeIdAndPic(themeId: String, pic: String): MaterialPackageBean? {
        val materialPackageBeanList =
            MaterialDbRepository.getInstance().queryPackagesByThemeId(themeId)
        //匹配素材包数据以及具体素材
        val urlFileName = UriUtil.getUrlFileName(pic)
        if (materialPackageBeanList.isNotEmpty()) {
            for (materialPackageBean in materialPackageBeanList) {
                materialPackageBean.materialBeans?.let {
                    for (materialBean in it) {
                        val urlFileNameTemp = UriUtil.getUrlFileName(materialBean.pic ?: "")
                        // Empty names are skipped because every string contains the empty string,
                        // which would match the first material whatever pic is.
                        if (urlFileNameTemp.isNotEmpty() && urlFileName.contains(urlFileNameTemp)) {
                            val materialPackageBeanTemp = materialPackageBean.clone()
                            materialPackageBeanTemp.materialBeans = listOf(materialBean)
                            return materialPackageBeanTemp
                        }
                    }
                }
            }
        }
        return null
    }

    fun getMaterialPackageBeanByThemeIdLiveData(themeId: String): LiveData<List<MaterialPackageBean>> {
        // Same re-wrapping as getMaterialListByLiveData, keyed by theme instead of category.
        return Transformations.switchMap(MaterialDbRepository.getInstance().observePackagesByThemeId(themeId)) {
            val liveData = MutableLiveData<List<MaterialPackageBean>>()
            liveData.value = it
            liveData
        }
    }

    /**
     * 直接平铺数据
     */
    fun getMaterialPackageBeanTiledData(
        categoryIdList: List<Int>,
        adLocks: List<Int>,
        page: Int,
        pageSize: Int
    ): Observable<List<MaterialPackageBean>> {
        // Flattens the page: each material becomes its own clone of its package holding only that
        // material, so two packages with 3 and 2 materials yield 5 items, and packages with null
        // materialBeans add nothing.
        return getMaterialPackageBeans(categoryIdList, adLocks, page, pageSize).map {
            val list = arrayListOf<MaterialPackageBean>()
            for (packageBean in it) {
                packageBean.materialBeans?.let { materialBeans ->
                    for (materialBean in materialBeans) {
                        val clone = packageBean.clone()
                        clone.materialBeans = arrayListOf(materialBean)
                        list.add(clone)
                    }
                }
            }
            list
        }
    }

    /**
     * 执行业务并在subscriber中返回数据
     */
    fun getMaterialPackageBeans(
        categoryIdList: List<Int>,
        adLocks: List<Int> = arrayListOf(0, 1, 2),
        page: Int,
        pageSize: Int
    ): Observable<List<MaterialPackageBean>> {
        // Row offset of the page's first item, with pages counted from 1: page 1 gives 0, page 3
        // with pageSize 20 gives 40.
        val limit = (page - 1) * pageSize
        // The query runs on the subscribing thread and emits one list, then completes; an
        // exception thrown by the query reaches onError through Observable.create.
        return Observable.create {
            it.onNext(
                MaterialDbRepository.getInstance()
                    .queryPackagesByCategoryAndAdLock(categoryIdList, adLocks, limit, pageSize)
            )
            it.onComplete()
        }
    }

    /**
     * 异步刷新数据
     */
    fun postMaterialChange(materialChangeStatus: MaterialChangeStatus) {
        // postValue may be called from any thread and delivers on the main thread; several posts
        // before delivery leave only the last value.
        materialChangeLiveData.postValue(materialChangeStatus)
    }

    /**
     * 同步刷新数据
     */
    fun setMaterialChange(materialChangeStatus: MaterialChangeStatus) {
        // setValue must be called on the main thread and notifies active observers at once.
        materialChangeLiveData.value = materialChangeStatus
    }

    /**
     * Held by the shared instance, so every observer sees changes set or posted by any caller.
     */
    val materialChangeLiveData = MutableLiveData<MaterialChangeStatus>()

    companion object {
        // Renames the getter so its JVM name does not clash with getInstance(); lazy builds the
        // instance once, synchronized by default.
        @get:JvmName("instanceValue")
        private val instance: MaterialCenterLocalDataRepository by lazy {
            MaterialCenterLocalDataRepository()
        }

        fun getInstance(): MaterialCenterLocalDataRepository {
            return instance
        }
    }

    /**
     * 更新素材的到期时间
     */
    fun updateMaterialFreeData(themeId: String, pic: String) {
        MaterialPackageRepository.getInstance()
        val materialDbBeanList = MaterialDbRepository.getInstance().queryPackagesByThemeId(themeId)
        // One date is read up front, so every material updated in this call gets the same value.
        var futureTimeMs = MaterialPackageRepository.getInstance().getFreeDate()
        log(
            msg = "更新素材免费期限时间：${DateUtil.formatDate(futureTimeMs.toLong(), "yyyy-MM-dd HH:mm:ss")}"
        )
        for (materialDbBean in materialDbBeanList) {
            materialDbBean.materialBeans?.let { materialBeans ->
                for (materialBean in materialBeans) {
                    // An empty pic stamps every material in every package of the theme; otherwise
                    // only materials whose pic equals it exactly, unlike the file-name matching in
                    // getMaterialPackageBeanByThemeIdAndPic.
                    if (TextUtils.isEmpty(pic)) {
                        //刷新整组素材
                        log(tag = "素材中心", msg = "pic 为空，刷新整组素材免费时间")
                        materialBean.freePeriodDate = futureTimeMs
                    } else if (pic == materialBean.pic) {
                        //刷新单个素材
                        log(tag = "素材中心", msg = "pic 不为空，$pic,  刷新单个素材时间")
                        materialBean.freePeriodDate = futureTimeMs
                    }
                }
            }
        }
        //执行更新操作
        MaterialDbRepository.getInstance().savePackages(materialDbBeanList)
    }
}
