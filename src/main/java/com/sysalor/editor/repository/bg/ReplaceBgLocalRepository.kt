/*
 * Builds background choices for the editor's background-replacement screen from locally stored
 * material packages, and turns a chosen BgBean into bitmaps. Package JSON from MaterialLocalData
 * is parsed into MaterialPackageBean and converted by ReplaceBgServiceImageRepository into a
 * BgBean. Only beans whose isExists is true are kept. getBitmap then decodes a material item's
 * background and optional foreground, or makes a blank transparent canvas. Callers share one
 * lazily created instance through the companion object.
 */
package com.sysalor.editor.repository.bg

import android.graphics.Bitmap
import android.graphics.Color
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.FileUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.is3DBackground
import com.sysalor.editor.util.GsonUtil
import com.sysalor.editor.util.toBean
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable

class ReplaceBgLocalRepository {
    val HD_BG_AD_LOCKS: ArrayList<Int> = arrayListOf(3, 4)

    val THTREE_D_BG_AD_LOCKS: ArrayList<Int> = arrayListOf(8, 9)

    val NORMAL_BG_AD_LOCKS: ArrayList<Int> = arrayListOf(0, 1, 2)

    /**
     * Holds every value of the three lists above, and is the filter getLocalMaterials passes to
     * the package query.
     */
    val ALL_LOCK_TYPE: ArrayList<Int> = arrayListOf(0, 1, 2, 8, 9, 3, 4)

    companion object {
        // Kotlin's lazy is synchronized by default, so concurrent first calls to instance still
        // create a single repository.
        private val lazyInstance = lazy { ReplaceBgLocalRepository() }
        val instance: ReplaceBgLocalRepository
            get() = lazyInstance.value
    }

    /**
     * Returns the background bitmap paired with an optional foreground. The result is null for
     * unhandled item types, for a background that fails BitmapUtil.isUseful, or when any exception
     * is thrown while loading.
     */
    fun getBitmap(bgBean: BgBean): Pair<Bitmap, Bitmap?>? {
        try {
            return when (bgBean.itemType) {
                // Material background: background image plus optional foreground image
                3 -> {
                    val bitmap = MaterialLoadSealed.FileMaterial(
                        if (bgBean.materialPackageBean?.is3DBackground() == true) {
                            bgBean.materialPackageBean?.materialBeans?.get(0)?.picBgImage ?: ""
                        } else {
                            bgBean.materialPackageBean?.materialBeans?.get(0)?.pic ?: ""
                        }
                    ).getBitmap(BaseContext.instance.context)

                    val picFgImage = bgBean.materialPackageBean?.materialBeans?.get(0)?.picFgImage ?: ""
                    val fgMaterial = MaterialLoadSealed.FileMaterial(picFgImage)
                    // The foreground is decoded only when its file exists, so a missing foreground
                    // gives a null second value rather than a failed load.
                    val fgBitmap = if (FileUtil.isFileExist(fgMaterial.filePath)) {
                        fgMaterial.getBitmap(BaseContext.instance.context)
                    } else {
                        null
                    }

                    // Whether anything is returned depends only on the background: if it fails
                    // this check, a foreground that did load is dropped too.
                    if (BitmapUtil.isUseful(bitmap)) {
                        bitmap!! to fgBitmap
                    } else {
                        null
                    }
                }
                // Transparent background
                7 -> {
                    // The transparent type gets a fixed 1500 by 1500 transparent bitmap and no
                    // foreground.
                    val bitmap = BitmapUtil.createdBitmap(1500, 1500, Color.TRANSPARENT)
                    bitmap to null
                }
                else -> null
            }
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * Reads the package JSON stored for themeId, so the list has either zero or one entry.
     */
    suspend fun getLocalBgMaterial(themeId: String): List<BgBean> {
        val bgBeans = mutableListOf<BgBean>()
        val materialPackageBean = MaterialLocalData.getInstance().normalData.getPackageJson(themeId)
            .toBean(MaterialPackageBean::class.java)
        materialPackageBean?.let {
            val bgBean = ReplaceBgServiceImageRepository.getInstance().materialPackageBeanToBgBeans(materialPackageBean)
            if (bgBean?.isExists == true) {
                bgBeans.add(bgBean)
            }
        }
        return bgBeans
    }

    /**
     * Does the same work as getLocalBgMaterial inside Observable.create. It emits one list per
     * subscription, empty when the JSON gives no bean, and calls no onComplete.
     */
    fun getLocalBgMaterialObservable(themeId: String): Observable<List<BgBean>> {
        return Observable.create<List<BgBean>> {
            val materialPackageBean = MaterialLocalData.getInstance().normalData.getPackageJson(themeId)
                .toBean(MaterialPackageBean::class.java)
            if (materialPackageBean == null) {
                it.onNext(mutableListOf())
                return@create
            }
            val bgBeans = mutableListOf<BgBean>()
            val bgBean = ReplaceBgServiceImageRepository.getInstance().materialPackageBeanToBgBeans(materialPackageBean)
            if (bgBean?.isExists == true) {
                bgBeans.add(bgBean)
            }
            it.onNext(bgBeans)
        }
    }

    /**
     * Loads one page of packages from the three background categories. Because missing items are
     * filtered out after paging, a page can hold fewer than pageSize beans: pageSize 20 with 3
     * missing gives 17.
     */
    fun getLocalMaterials(page: Int, pageSize: Int): Observable<List<BgBean>> {
        val ids = arrayListOf(MaterialCategory.Background.categoryid, MaterialCategory.B3D_BACKGROUND.categoryid, MaterialCategory.HDBackground.categoryid)
        return MaterialLocalData.getInstance().observableData.loadPackagesObservable(ids, ALL_LOCK_TYPE, page, pageSize)
            .map {
                GsonUtil.fromJsonToList(it, MaterialPackageBean::class.java)
            }
            .map {
                val bgBeans = mutableListOf<BgBean>()
                for (materialPackage in it) {
                    val bgBean = ReplaceBgServiceImageRepository.getInstance().materialPackageBeanToBgBeans(materialPackage)
                    if (bgBean?.isExists == true) {
                        bgBeans.add(bgBean)
                    }
                }
                bgBeans
            }
    }

    /**
     * Returns two fixed resource-backed entries, with item types 2 and 5, both with isInverseShow
     * set.
     */
    fun getNormalItems(): List<BgBean> {
        return listOf(
            BgBean(
                MaterialLoadSealed.ResMaterial(R.drawable.e_editor_bg_photo_album),
                itemType = 2,
                isInverseShow = true
            ), BgBean(
                MaterialLoadSealed.ResMaterial(R.drawable.e_ic_color_picker),
                itemType = 5,
                isInverseShow = true
            )
        )
    }
}
