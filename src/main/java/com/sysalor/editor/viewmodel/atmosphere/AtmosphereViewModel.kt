/*
 * Exposes atmosphere material lists, bitmaps, downloads and date updates from
 * AtmosphereRepository, and filters out themes that have already been shown. Each call that
 * produces a list records in atmosphereListMap the position where each theme id first appears.
 * getAtmosphereMaterials uses that map to remove items of themes recorded by earlier calls, so the
 * map grows across pages until clearFrameMap empties it. Bitmap loading runs on
 * Dispatchers.Default, and the other calls pass straight through to the repository.
 */
package com.sysalor.editor.viewmodel.atmosphere

import android.app.Application
import android.graphics.Bitmap
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.repository.atmosphere.AtmosphereRepository
import com.sysalor.editor.viewmodel.ICutViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import io.reactivex.functions.Function
import io.reactivex.Observable

class AtmosphereViewModel(application: Application) : ICutViewModel(application) {
    /**
     * Maps a theme id to the index of its first item in the list where it was recorded; every list
     * call in this view model reads or writes it.
     */
    private var atmosphereListMap: HashMap<String, Int> = HashMap()

    fun getAtmosphereMaterials(index: Int): Observable<List<MaterialDataItemBean>> {
        return AtmosphereRepository.instance.getAtmosphereMaterials(index)
                .map(object : Function<MutableList<MaterialDataItemBean>, List<MaterialDataItemBean>> {
                    override fun apply(it: MutableList<MaterialDataItemBean>): List<MaterialDataItemBean> {
                        // Walks backwards so that removals never shift items not yet visited.
                        // Example: for [A(theme t1), H(itemType 1), B(theme t2)] with t1 already
                        // recorded, B stays, A is removed, H slides to index 0 and is removed too,
                        // leaving [B].
                        for (i in it.size - 1 downTo 0) {
                            val materialPackageBean = it[i].materialPackageBean
                            if (materialPackageBean != null && atmosphereListMap.containsKey(materialPackageBean.themeId)) {
                                it.removeAt(i)
                                //从itemType = 1 的开始
                                if (i < it.size) {
                                    // The item that followed the removed one now sits at i, and an
                                    // itemType 1 item there is removed with it; it was already
                                    // visited, so the loop does not see it twice.
                                    if (it[i].itemType == 1) {
                                        it.removeAt(i)
                                    }
                                }
                            }
                        }

                        // Positions are recorded after filtering, so the indexes refer to the
                        // returned list.
                        addListFirstIndexToMap(it)

                        // A lone itemType 1 item with nothing else left is dropped, giving an
                        // empty list.
                        if (it.size == 1 && it[0].itemType == 1) {
                            it.removeAt(0)
                        }

                        return it
                    }
                })
    }

    fun normalItem() = AtmosphereRepository.instance.normalItem()

    suspend fun getAtmosphereBitmap(materialDataItemBean: MaterialDataItemBean): Bitmap? {
        // Only this repository call is moved to Dispatchers.Default; the other suspend functions
        // run on the caller's dispatcher.
        return withContext(Dispatchers.Default) {
            AtmosphereRepository.instance.getAtmosphereMaterialBitmap(materialDataItemBean)
        }
    }

    fun downloadMaterials(materialDataItemBean: MaterialDataItemBean): Observable<Int> {
        return AtmosphereRepository.instance.downloadMaterial(materialDataItemBean)
    }

    suspend fun updatePhotoFrameData(materialDataItemBean: MaterialDataItemBean) {
        return AtmosphereRepository.instance.updateMaterialDataFreeDate(materialDataItemBean)
    }

    suspend fun updateListMaterialDataFreeDate(list: List<MaterialDataItemBean>?, materialDataItemBean: MaterialDataItemBean) {
        return AtmosphereRepository.instance.updateListMaterialDataFreeDate(list, materialDataItemBean)
    }

    suspend fun getMaterialDataItemByThemeId(themeId: String): List<MaterialDataItemBean>? {
        val list = AtmosphereRepository.instance.getMaterialDateItemByThemeId(themeId)
        // A null result is returned as is and leaves the map unchanged.
        if (list != null) {
            addListFirstIndexToMap(list)
        }

        return list
    }

    fun getMaterialDataItemByThemeIdObservable(themeId: String): Observable<List<MaterialDataItemBean>> {
        return AtmosphereRepository.instance.getMaterialDataItemByThemeIdObservable(themeId)
                .map(object : Function<List<MaterialDataItemBean>, List<MaterialDataItemBean>> {
                    override fun apply(it: List<MaterialDataItemBean>): List<MaterialDataItemBean> {
                        addListFirstIndexToMap(it)
                        return it
                    }
                })
    }

    // Remembers the first position of every theme id that is not yet in the map
    fun addListFirstIndexToMap(list: List<MaterialDataItemBean>) {
        // The index is the position inside this list only; items with a null or empty theme id are
        // ignored, and a theme already in the map keeps its earlier index.
        list.forEachIndexed { index, materialDataItemBean ->
            if (!materialDataItemBean.materialPackageBean?.themeId.isNullOrEmpty()) {
                if (!atmosphereListMap.containsKey(materialDataItemBean.materialPackageBean?.themeId)) {
                    atmosphereListMap[materialDataItemBean.materialPackageBean!!.themeId] = index
                }
            }
        }
    }

    /**
     * Call this before reloading from the start, otherwise getAtmosphereMaterials keeps removing
     * themes recorded earlier.
     */
    fun clearFrameMap() {
        atmosphereListMap.clear()
    }
}
