/*
 * Loads one page of remote background packages and turns them into one background entry per
 * material, marking entries whose material is already stored locally. getData only adds threading
 * to getNormalBgData. getNormalBgData parses the server response into packages and splits each
 * package into single-material clones. It converts each clone through
 * materialPackageBeanToBgBeans, then gathers every result into one flat list. Bitmap loading goes
 * to ReplaceBgLocalRepository, and the singleton is created lazily on the first getInstance call.
 */
package com.sysalor.editor.repository.bg

import android.graphics.Bitmap
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.MaterialDbBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.getPicName
import com.sysalor.editor.bean.material.isVipMaterial
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.toBeanList
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.data.service.MaterialServiceData
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class ReplaceBgServiceImageRepository : ReplaceBgDataInterface {
    companion object {
        @get:JvmName("instanceValue")
        private val instance by lazy { ReplaceBgServiceImageRepository() }

        fun getInstance(): ReplaceBgServiceImageRepository {
            return instance
        }
    }

    /**
     * Reuses ReplaceBgLocalRepository's getBitmap rather than loading anything here.
     */
    override suspend fun getBitmap(bgBean: BgBean): Pair<Bitmap, Bitmap?>? {
        return ReplaceBgLocalRepository.instance.getBitmap(bgBean)
    }

    /**
     * Upstream work is subscribed on the io scheduler and results arrive on the Android main
     * thread; getNormalBgData applies no schedulers, so direct callers of it choose their own.
     */
    override fun getData(api: String, page: Int, pageSize: Int): Observable<List<BgBean>> {
        return getNormalBgData(api, page, pageSize)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun getNormalBgData(
        api: String, page: Int, pageSize: Int
    ): Observable<List<BgBean>> {
        return MaterialServiceData.getInstance().loadThemePackages(api, page, pageSize)
            .map {
                it.toBeanList(MaterialPackageBean::class.java)
            }
            .flatMap {
                // Emits each package on its own so the next steps run once per package.
                Observable.fromIterable(it)
            }
            .flatMap {
                // Split each package into copies holding a single material each
                val packageBeans = ArrayList<MaterialPackageBean>()
                // A package holding three materials becomes three clones, each with a one-element
                // list; a package whose materialBeans is null produces no copies and drops out.
                it.materialBeans?.forEachIndexed { _, materialDbBean ->
                    val packageBean = it.clone()
                    packageBean.materialBeans = listOf(materialDbBean)
                    packageBeans.add(packageBean)
                }
                Observable.fromIterable(packageBeans)
            }
            .map {
                // Wraps the result in a list so that a null conversion becomes an empty list,
                // because an RxJava map step cannot emit null.
                val packageBeans = ArrayList<BgBean>()
                val bgBean = materialPackageBeanToBgBeans(it)
                if (bgBean != null) {
                    packageBeans.add(bgBean)
                }
                packageBeans
            }
            .toList()
            .toObservable()
            .map {
                val packageBeans = ArrayList<BgBean>()
                it.forEach { mutableList ->
                    packageBeans.addAll(mutableList)
                }
                packageBeans
            }
    }


    /**
     * Reads only the first material and returns null when materialBeans is null; getNormalBgData
     * always passes a single-element list here.
     */
    fun materialPackageBeanToBgBeans(materialPackageBean: MaterialPackageBean): BgBean? {
        return materialPackageBean.materialBeans?.get(0)?.let {
            val bgBean = BgBean(
                path = MaterialLoadSealed.FileMaterial(it.pic ?: ""),
                thumbLoadSealed = MaterialLoadSealed.FileMaterial(it.iconPath ?: ""),
                itemType = 3,
                materialPackageBean = materialPackageBean,
                isVipMaterial = it.isVipMaterial()
            )
            // Looks up the locally saved package with the same themeId; when it is missing or does
            // not parse, nothing is marked as existing.
            val localBean = GsonUtil.fromJson(
                MaterialLocalData.getInstance().normalData.getPackageJson(materialPackageBean.themeId),
                MaterialPackageBean::class.java
            )
            val picName = it.getPicName()

            // A locally stored material with the same id and picture means it is already downloaded
            val resultBeanData = localBean?.materialBeans
            // Matching requires the id and the picture name to be equal.
            val exitBean: MaterialDbBean? = resultBeanData?.firstOrNull { resultBean ->
                val localId = resultBean.id
                localId != null && it.id == localId && picName == resultBean.getPicName()
            }
            // On a match, the entry is flagged as existing and its package's material list is
            // replaced by the local record, so later readers see the local fields rather than the
            // server ones.
            if (exitBean != null) {
                bgBean.isExists = true
                bgBean.materialPackageBean?.materialBeans = listOf(exitBean)
            }

            bgBean
        }
    }
}
