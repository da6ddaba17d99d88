/*
 * Supplies mosaic material lists to the editor and tracks which themes have already been listed.
 * mosaicMap maps each themeId to the first index where it appeared. Every list loader records its
 * result there, and getLocalMosaicLists uses the map to drop themes already present, so
 * clearFrameMap must run before reloading from scratch. Free-date updates and bitmap loading are
 * suspend calls, and some of them switch to the IO dispatcher.
 */
package com.sysalor.editor.viewmodel.mosaic

import android.graphics.Bitmap

import androidx.lifecycle.ViewModel

import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.repository.material.ServiceMaterialRepository
import com.sysalor.editor.repository.mosaic.MosaicRepository

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MosaicViewModel : ViewModel() {
    /**
     * Maps themeId to the first index seen; entries persist across loads until clearFrameMap.
     */
    private var mosaicMap = HashMap<String, Int>()
    fun getLocalMosaicLists(subscriptId: Int): Observable<MutableList<MaterialDataItemBean>> {
        return MosaicRepository.getInstance().getLocalMosaicList(subscriptId)
            .map {
                // Drop items whose theme is already in the map, together with a following item of type 1
                var i = it.size - 1
                // Walking backwards keeps the not-yet-visited indices valid after removals; for
                // example, with "A" in the map, [a(A), h(type 1), b(B)] becomes [b] when h has no
                // package bean.
                while (i >= 0) {
                    val materialPackageBean = it[i].materialPackageBean
                    if (materialPackageBean != null) {
                        if (mosaicMap.containsKey(materialPackageBean.themeId)) {
                            it.removeAt(i)
                            // After removal the following item slides into index i; the size check
                            // covers the case where the removed item was the last one.
                            if (i < it.size && it[i].itemType == 1) {
                                it.removeAt(i)
                            }
                        }
                    }
                    i--
                }
                addListFirstIndexToMap(it)
                // A list left holding only a single type-1 item comes back empty.
                if (it.size == 1 && it[0].itemType == 1) {
                    it.removeAt(0)
                }
                if (it.isEmpty()) {
                    return@map ArrayList<MaterialDataItemBean>()
                }
                it
            }.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
    }

    fun addListFirstIndexToMap(materialDataItemBeans: List<MaterialDataItemBean>) {
        materialDataItemBeans.forEachIndexed { index, materialDataItemBean ->
            if (!materialDataItemBean.materialPackageBean?.themeId.isNullOrEmpty()) {
                // The first index wins, so a theme recorded by an earlier list keeps its old index
                // even when it appears in a later list.
                if (!mosaicMap.containsKey(materialDataItemBean.materialPackageBean?.themeId)) {
                    mosaicMap[materialDataItemBean.materialPackageBean!!.themeId] = index
                }
            }
        }
    }

    fun clearFrameMap() {
        mosaicMap.clear()
    }

    /**
     * Records indices but applies no filtering and sets no schedulers, so it runs wherever the
     * caller subscribes.
     */
    fun getLocalMosaicByThemeIdObservable(themeId: String): Observable<List<MaterialDataItemBean>> {
        return MosaicRepository.getInstance().getLocalMosaicByThemeIdObservable(themeId)
            .map {
                addListFirstIndexToMap(it)
                it
            }
    }


    suspend fun getMaterialDataItemByThemeId(themeId: String): List<MaterialDataItemBean>? {
        val materialDataItemBeans = MosaicRepository.getInstance().getMaterialDateItemByThemeId(themeId)
        // A null result leaves the map unchanged.
        if (materialDataItemBeans != null) {
            addListFirstIndexToMap(materialDataItemBeans)
        }
        return materialDataItemBeans
    }

    /**
     * 更新马赛克素材数据
     */
    suspend fun updateListMaterialDataFreeDate(
        list: List<MaterialDataItemBean>?,
        bean: MaterialDataItemBean
    ) = MosaicRepository.getInstance()
        .updateListMaterialDataFreeDate(list, bean)

    /**
     * 更新素材免费日期
     */
    suspend fun updateMaterialFreeDate(it: MaterialDataItemBean) = withContext(Dispatchers.IO) {
        // Runs on the IO dispatcher; updatePhotoFrameData below delegates without switching
        // dispatcher.
        ServiceMaterialRepository.instance.updateMaterialFreeDate(it)
    }

    suspend fun updatePhotoFrameData(it: MaterialDataItemBean) = MosaicRepository.getInstance().updateMaterialDataFreeDate(it)

    suspend fun getMosaicBitmap(bean: MaterialDataItemBean): Bitmap? = withContext(Dispatchers.IO) {
        MosaicRepository.getInstance().getMosaicMaterialBitmap(bean)
    }

    /**
     * Runs on the caller's thread, and its result is not added to mosaicMap.
     */
    fun normalMosaicItems(): List<MaterialDataItemBean> {
        return MosaicRepository.getInstance().getMosaicFromAssets()
    }
}
