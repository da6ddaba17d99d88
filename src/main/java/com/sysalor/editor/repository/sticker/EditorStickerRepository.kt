/*
 * Builds sticker tab lists from three sources: a cached server response, a fresh server fetch, and
 * locally stored material packages. The cache reader and the server fetch share the key
 * "Stickers_polish_edit_{page}_{pageSize}". The fetch saves its raw JSON under that key, and
 * getServiceStickerTabs reads the cache first, calling the server only when the cache emits
 * nothing. localStickerTabs puts two fixed drawable tabs (cut, emoji) ahead of the local package
 * tabs. Every package becomes a StickerTabBean with stickerType 3, whose VIP flag comes from the
 * package's first material.
 */
package com.sysalor.editor.repository.sticker

import android.text.TextUtils
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.ApiCacheUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.isVipMaterial
import com.sysalor.editor.bean.sticker.StickerTabBean
import com.sysalor.editor.bean.toMaterialSealed
import com.sysalor.editor.util.GsonUtil
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.data.service.MaterialServiceData
import com.sysalor.material.util.MaterialCategory
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import io.reactivex.Observable

class EditorStickerRepository {

    /**
     * Emits one list and completes when a cache entry exists. A missing entry or any parsing
     * exception completes without emitting, so the concat in getServiceStickerTabs moves on to the
     * server fetch.
     */
    fun cacheStickerTabsData(page: Int, pageSize: Int): Observable<List<StickerTabBean>> =
        Observable.create {
            try {
                val cache = ApiCacheUtil.getApiCache(
                    "Stickers_polish_edit_${page}_$pageSize"
                )
                if (!TextUtils.isEmpty(cache)) {
                    val bean = Gson().fromJson<List<MaterialPackageBean>>(
                        cache,
                        object : TypeToken<List<MaterialPackageBean>>() {}.type
                    )
                    val list = arrayListOf<StickerTabBean>()
                    // Unlike the server path, this loop does not filter out empty packages. If any
                    // package has an empty materialBeans list, get(0) throws, and the catch then
                    // drops the whole cached list.
                    bean.forEach {
                        list.add(
                            StickerTabBean(
                                tabIcon = MaterialLoadSealed.FileMaterial(
                                    it.themePackageMainPic ?: ""
                                ),
                                isVipTab = it.materialBeans?.get(0)?.let { materialBean ->
                                    materialBean.isVipMaterial()
                                } ?: false,
                                apiType = it.themePackageId,
                                themePackageDescription = it.themePackageDescription,
                                adLock = it.adLock,
                                themePackageMainPic = it.themePackageMainPic,
                                stickerType = 3,
                            )
                        )
                    }
                    it.onNext(list)
                    it.onComplete()
                } else {
                    it.onComplete()
                }
            } catch (e: Exception) {
                // Failures end the stream empty rather than with an error, so they are never
                // reported to the subscriber and only trigger the server fallback.
                it.onComplete()
            }
        }

    /**
     * The raw response is saved before parsing, so the next cacheStickerTabsData call with the
     * same page and pageSize reads this exact JSON back.
     */
    fun getServiceStickerTabData(page: Int, pageSize: Int): Observable<List<StickerTabBean>> =
        MaterialServiceData.getInstance()
            .fetchMaterials("Stickers_polish_edit", page, pageSize)
            .flatMap { json ->
                ApiCacheUtil.saveApi(
                    "Stickers_polish_edit_${page}_$pageSize", json
                )
                // The parsed list is split into single packages so the empty-package filter and
                // the mapping work item by item. toList then gathers the results back into one
                // list emission.
                Observable.fromIterable(GsonUtil.fromJsonToList(json, MaterialPackageBean::class.java))
            }
            .filter {
                //过滤掉空数组
                !ListUtil.isEmpty(it.materialBeans)
            }
            .map(
                {
                    StickerTabBean(
                        tabIcon =
                        MaterialLoadSealed.FileMaterial(
                            it.themePackageMainPic ?: ""
                        ),
                        isVipTab = it.materialBeans?.get(0)?.let { materialBean ->
                            materialBean.isVipMaterial()
                        } ?: false,
                        apiType = it.themePackageId,
                        themePackageDescription = it.themePackageDescription,
                        adLock = it.adLock,
                        themePackageMainPic = it.themePackageMainPic,
                        stickerType = 3,
                    )
                }
            )
            .toList()
            .toObservable()

    // The cached tabs win when present; otherwise the tabs loaded from the server are used
    fun getServiceStickerTabs(
        page: Int,
        pageSize: Int
    ): Observable<List<StickerTabBean>> = Observable.concat(
        cacheStickerTabsData(page, pageSize),
        getServiceStickerTabData(page, pageSize)
    ).firstOrError().toObservable()

    /**
     * normalData is asserted non-null, so this throws when it is null. The result is null when the
     * parser returns null. firstOrNull lets empty material lists pass without throwing, and local
     * tabs also carry localExists and themeId.
     */
    suspend fun getLocalStickerMaterials(): List<StickerTabBean>? {
        val packageBeans =
            GsonUtil.fromJsonToList(
                MaterialLocalData.getInstance().normalData!!.getPackagesJson(listOf(MaterialCategory.Sticker.categoryid)),
                MaterialPackageBean::class.java
            )
        return packageBeans?.map {
            StickerTabBean(
                tabIcon = MaterialLoadSealed.FileMaterial(
                    it.themePackageMainPic ?: ""
                ),
                isVipTab = it.materialBeans?.firstOrNull()?.let { materialBean ->
                    materialBean.isVipMaterial()
                } ?: false,
                apiType = it.themePackageId,
                themePackageDescription = it.themePackageDescription,
                adLock = it.adLock,
                themePackageMainPic = it.themePackageMainPic,
                localExists = true,
                themeId = it.themeId,
                stickerType = 3
            )
        }
    }

    /**
     * The order is fixed: the cut tab, selected by default, then the emoji tab, then the local
     * package tabs.
     */
    suspend fun localStickerTabs(): List<StickerTabBean> {
        val stickerTabBeans = arrayListOf(
            StickerTabBean(
                tabIcon = R.drawable.e_editor_sticker_cut.toMaterialSealed(),
                isVipTab = false,
                apiType = "cut",
                isSelect = true,
                stickerType = 1
            ),
            StickerTabBean(
                tabIcon = R.drawable.e_editor_sticker_tab_emoji.toMaterialSealed(),
                isVipTab = false,
                apiType = "emoji",
                stickerType = 2,
            )
        )

        val localStickerBeans = getLocalStickerMaterials()
        // The !! means a null from getLocalStickerMaterials throws here instead of returning only
        // the two fixed tabs.
        stickerTabBeans.addAll(localStickerBeans!!)
        return stickerTabBeans
    }

    companion object {
        /**
         * Kotlin's lazy is synchronized by default, so concurrent first reads still create a
         * single repository.
         */
        private val lazyInstance = lazy {
            EditorStickerRepository()
        }

        val instance: EditorStickerRepository
            get() = lazyInstance.value
    }
}
