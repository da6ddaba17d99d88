/*
 * Builds display lists of material rows from locally stored or server-fetched material packages,
 * starts material downloads, and refreshes free-period dates. Each package is split into one
 * MaterialDataItemBean per material, followed by a LineItem. A row is marked downloaded when the
 * local copy of its package has a material with the same id and picture name. The Observable
 * methods parse on the io scheduler and deliver on the Android main thread. The suspend methods
 * run their store reads on Dispatchers.IO.
 */
package com.sysalor.editor.repository.material

import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.DateUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.getPicName
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.getCornerType
import com.sysalor.editor.util.getIndex
import com.sysalor.editor.util.toBeanList
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.data.service.MaterialServiceData
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.download.Config
import com.sysalor.material.util.download.MaterialDownloadManager
import com.google.gson.Gson
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class ServiceMaterialRepository {
    companion object {
        /**
         * Shared instance, created on first access; the constructor stays public.
         */
        val instance by lazy {
            ServiceMaterialRepository()
        }
    }

    fun downloadMaterials(
        materialDataItemBean: MaterialDataItemBean,
        analPrefix: String
    ): Observable<Int> {
        // With no package attached, the returned Observable completes at once without emitting any
        // progress.
        val materialPackageBean = materialDataItemBean.materialPackageBean ?: return Observable.empty()

        val config = Config().apply {
            this.analPrefix = analPrefix
            giveFreeUseDate = true
        }

        // Converts the editor's package bean into the material module's db bean by writing it to
        // JSON with Gson and parsing it back. A failed parse gives an empty Observable.
        val webMaterialBean =
            GsonUtil.fromJson(Gson().toJson(materialPackageBean), com.sysalor.material.bean.db.MaterialPackageBean::class.java) ?: return Observable.empty()

        return MaterialDownloadManager.Builder()
            .setConfig(config)
            .setMaterialPackageBean(webMaterialBean)
            .startDownload()
            .doOnSubscribe {
                // The downloading flag is cleared in both doOnComplete and doFinally, so an error
                // or a dispose also clears it. isDownload is set only when the download completes
                // normally.
                materialDataItemBean.isDownloading = true
            }
            .doOnComplete {
                materialDataItemBean.isDownloading = false
                materialDataItemBean.materialPackageBean?.isDownload = true
            }
            .doFinally {
                materialDataItemBean.isDownloading = false
            }
    }

    fun getLocalMaterialDatas(
        page: Int,
        categorys: Array<MaterialCategory>
    ): Observable<MutableList<MaterialDataItemBean>> {
        val categoryIds = categorys.map {
            it.categoryid
        }.toMutableList()
        // Passes the category ids, the fixed list 0, 1, 2, the page and a page size of 10 straight
        // to the local store.
        return MaterialLocalData.getInstance().observableData.loadPackagesObservable(
            categoryIds,
            listOf(0, 1, 2),
            page,
            10
        ).map {
            val materialPackageBeans = it.toBeanList(MaterialPackageBean::class.java)
            toMaterialDataItemBeanList(materialPackageBeans)
        }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Returns null when the stored JSON for themeId and pic does not parse into a package.
     * Otherwise returns that package's rows.
     */
    suspend fun getMaterialItemByThemeId(themeId: String, pic: String = ""): List<MaterialDataItemBean>? {
        return withContext(Dispatchers.IO) {
            val json = MaterialLocalData.getInstance().normalData.getPackageJson(themeId, pic)
            val materialPackageBean = GsonUtil.fromJson(json, MaterialPackageBean::class.java)
            if (materialPackageBean != null) {
                toMaterialDataItemBeanList(mutableListOf(materialPackageBean))
            } else {
                null
            }
        }
    }

    fun getMaterialItemByThemeIdObservable(themeId: String): Observable<MutableList<MaterialDataItemBean>> {
        // Emits exactly one list and never completes, and it runs on whichever thread subscribes
        // because no scheduler is set. The list is empty when the JSON does not parse.
        return Observable.create {
            val json = MaterialLocalData.getInstance().normalData.getPackageJson(themeId)
            val materialPackageBean = GsonUtil.fromJson(json, MaterialPackageBean::class.java)
            val list = if (materialPackageBean != null) {
                toMaterialDataItemBeanList(mutableListOf(materialPackageBean))
            } else {
                mutableListOf()
            }
            it.onNext(list)
        }
    }

    fun getServiceMaterialDatas(
        page: Int,
        api: String
    ): Observable<MutableList<MaterialDataItemBean>> {
        // Fetches the given page with the fixed value 2, parses the response into a list of
        // packages, and converts it to rows.
        return MaterialServiceData.getInstance().fetchMaterials(api, page, 2)
            .map {
                GsonUtil.fromJsonToList(it, MaterialPackageBean::class.java)
            }
            .map {
                toMaterialDataItemBeanList(it)
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Mutates the given beans. Each material gets a corner type from its position, an index suffix
     * on its description, and the accent colour when it has no title colour. Each package then
     * yields one row per material plus a LineItem. For example, packages with 3 and 2 materials
     * produce 3 + 1 + 2 + 1 = 7 entries.
     */
    fun toMaterialDataItemBeanList(beans: List<MaterialPackageBean>): MutableList<MaterialDataItemBean> {
        val materialDataItemBeans = ArrayList<MaterialDataItemBean>()

        beans.forEach { materialPackageBean ->

            val localPackageBean = GsonUtil.fromJson(
                MaterialLocalData.getInstance().normalData.getPackageJson(materialPackageBean.themeId),
                MaterialPackageBean::class.java
            )

            // A package with no materials contributes only its LineItem.
            materialPackageBean.materialBeans?.forEachIndexed { index, materialBean ->
                materialBean.cornerType = getCornerType(index, materialPackageBean.materialBeans!!)
                materialBean.themeDescription = materialBean.themeDescription + getIndex(index + 1)
                if (materialBean.titleBgColor.isNullOrEmpty()) {
                    materialBean.titleBgColor = BaseContext.instance.getString(R.string.e_app_accent_color)
                }

                System.currentTimeMillis()
                // The clone holds only the current material, so each row carries a single-material
                // package.
                val materialPackageBeanNew = materialPackageBean.clone().apply {
                    this.materialBeans = mutableListOf(materialBean)
                }
                val picName = materialBean.getPicName()

                // 当前素材的下载列表数据的下载状态
                localPackageBean?.let { localGroup ->
                    val localBean = localGroup.materialBeans?.firstOrNull {
                        materialBean.id == it.id && picName == it.getPicName()
                    }
                    if (localBean != null) {
                        materialPackageBeanNew.isDownload = true
                        // The local bean gets the same corner, suffix and colour decoration, so it
                        // looks the same as the server bean it replaces.
                        localBean.cornerType = getCornerType(index, materialPackageBean.materialBeans!!)
                        localBean.themeDescription = localBean.themeDescription + getIndex(index + 1)
                        if (localBean.titleBgColor.isNullOrEmpty()) {
                            localBean.titleBgColor = BaseContext.instance.getString(R.string.e_app_accent_color)
                        }
                        materialPackageBeanNew.materialBeans = listOf(localBean)
                    }
                }
                materialDataItemBeans.add(
                    MaterialDataItemBean(
                        2,
                        materialPackageBeanNew,
                        false
                    )
                )
            }
            materialDataItemBeans.add(MaterialDataItemBean.LineItem())
        }

        // Points each row's first material at its icon file. Entries with no package or no
        // materials are passed over by the safe calls.
        materialDataItemBeans.forEach {
            it.materialPackageBean?.materialBeans?.get(0)?.materialLoadSealed =
                MaterialLoadSealed.FileMaterial(it.materialPackageBean?.materialBeans?.get(0)?.iconPath ?: "")
        }

        return materialDataItemBeans
    }

    /**
     * Reads the local package stored under the row's theme id and first picture. It copies that
     * package's first free-period date onto the row's first material. Nothing changes when the
     * JSON does not parse or the date is null.
     */
    suspend fun updateMaterialDataItemFreeDate(data: MaterialDataItemBean) {
        return withContext(Dispatchers.IO) {
            val itemMaterialBean = data.materialPackageBean

            val materialPackageJson = MaterialLocalData.getInstance().normalData.getPackageJson(
                itemMaterialBean?.themeId ?: "",
                itemMaterialBean?.materialBeans?.get(0)?.pic ?: ""
            )
            val materialPackageBean = GsonUtil.fromJson(materialPackageJson, MaterialPackageBean::class.java)

            if (materialPackageBean != null) {
                data.materialPackageBean?.materialBeans?.get(0)?.let { remoteBean ->
                    materialPackageBean.materialBeans?.get(0)?.freePeriodDate?.let { currentBeanFreePeriodDate ->
                        Timber.d(
                            "更新列表素材时间: pic:%s, 时间:%s",
                            remoteBean.pic,
                            DateUtil.formatDate(currentBeanFreePeriodDate.toLong(), "yyyy-MM-dd HH:mm:ss")
                        )
                        remoteBean.freePeriodDate = currentBeanFreePeriodDate
                    }
                }
            }
        }
    }

    /**
     * Updates the free date in local storage first and then copies it into the row. When
     * updateGroup is true, an empty pic is passed instead of the row's pic.
     */
    suspend fun updateMaterialFreeDate(data: MaterialDataItemBean, updateGroup: Boolean = false) {
        return withContext(Dispatchers.IO) {
            val pic = data.materialPackageBean?.materialBeans?.get(0)?.pic ?: ""
            MaterialLocalData.getInstance().updateFreeData(
                data.materialPackageBean?.themeId ?: "",
                if (updateGroup) "" else pic
            )
            // Reads the date back from storage only after updateFreeData has returned, so the row
            // gets the value just written.
            updateMaterialDataItemFreeDate(data)
        }
    }
}
