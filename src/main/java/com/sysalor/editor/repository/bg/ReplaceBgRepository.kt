/*
 * Builds the tab headers for the background picker. getLocalTabs returns fixed tabs built from app
 * resources. getServiceTabs fetches one page of material packages from the material service and
 * maps each package to a tab. Tab types tell the sources apart: 1 and 2 are local, 3 comes from
 * the service.
 */
package com.sysalor.editor.repository.bg

import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.R
import com.sysalor.editor.bean.bg.BgTitleBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.isVipMaterial
import com.sysalor.editor.util.toBeanList
import com.sysalor.material.data.service.MaterialServiceData
import io.reactivex.Observable

class ReplaceBgRepository {
    companion object {
        @get:JvmName("instanceValue")
        private val instance by lazy {
            ReplaceBgRepository()
        }

        /**
         * Returns the same lazily created instance on every call.
         */
        fun getInstance(): ReplaceBgRepository {
            return instance
        }
    }

    /**
     * The "mine" tab is always first and the only one selected. The VIP web image tab is added
     * only when isGlobal is true, so the list holds one or two entries.
     */
    fun getLocalTabs(): MutableList<BgTitleBean> {
        return mutableListOf<BgTitleBean>().apply {
            add(
                BgTitleBean(
                    title = BaseContext.instance.getString(R.string.e_mine),
                    materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_bg_my),
                    isSelect = true,
                    type = 1
                )
            )

            if (BaseContext.instance.isGlobal){
                add(
                    BgTitleBean(
                        title = BaseContext.instance.getString(R.string.e_web_image),
                        isVip = true,
                        materialLoadSealed = MaterialLoadSealed.ResMaterial(R.drawable.e_bg_web),
                        isSelect = false,
                        type = 2
                    )
                )
            }
        }
    }

    fun getServiceTabs(
        page: Int,
        pagerSize: Int
    ): Observable<MutableList<BgTitleBean>> {
        // The material key is fixed to "cutout_bg_3dbg"; page and pagerSize are passed through
        // unchanged.
        return MaterialServiceData.getInstance()
            .fetchMaterials(
                "cutout_bg_3dbg",
                page,
                pagerSize
            )
            .map {
                it.toBeanList(MaterialPackageBean::class.java)
            }
            .flatMap {
                // Each package is mapped on its own, then toList gathers them again. It emits a
                // single list only after the source completes, and an empty page gives an empty
                // list.
                Observable.fromIterable(it)
            }.map {
                // A null description becomes an empty title, and a missing main picture falls back
                // to the placeholder drawable; themeId keeps the package id.
                BgTitleBean(
                    title = it.themePackageDescription ?: "",
                    isVip = it.isVipMaterial(),
                    themeId = it.themePackageId,
                    materialLoadSealed = it.themePackageMainPic?.let { it1 ->
                        MaterialLoadSealed.FileMaterial(
                            it1
                        )
                    } ?: MaterialLoadSealed.ResMaterial(com.sysalor.editor.R.drawable.common_tab_icon_placeholder),
                    type = 3
                )
            }
            .toList()
            .toObservable()
    }
}
