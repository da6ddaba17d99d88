/*
 * Supplies filter items for the editor by paging local materials and loading single packages by
 * theme through FilterDataRepository. listFilterMap is shared state: getDownloadFilter drops items
 * whose theme it already holds, then records new themes through applyFirstFilterToMap, so a theme
 * already recorded is not repeated on later pages. clearFilterMap resets this, and the suspend
 * helpers run repository work on Dispatchers.IO.
 */
package com.sysalor.editor.viewmodel

import android.app.Application
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import com.sysalor.editor.bean.FilterItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.repository.FilterDataRepository
import com.sysalor.editor.repository.bg.ReplaceBgLocalRepository
import com.sysalor.editor.repository.sticker.MaterialStickerRepository
import com.sysalor.editor.util.toBean
import com.sysalor.material.data.local.MaterialLocalData
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import io.reactivex.functions.Function
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FilterViewModel(application: Application) : AndroidViewModel(application) {

    val HD_BG_AD_LOCKS = ReplaceBgLocalRepository.instance.HD_BG_AD_LOCKS
    val THREE_D_BG_AD_LOCKS = ReplaceBgLocalRepository.instance.THTREE_D_BG_AD_LOCKS
    val NORMAL_BG_AD_LOCKS = ReplaceBgLocalRepository.instance.NORMAL_BG_AD_LOCKS
    /**
     * Holds the three lock lists in the order 3D, HD, normal.
     */
    var dataAdLocksList = listOf(THREE_D_BG_AD_LOCKS, HD_BG_AD_LOCKS, NORMAL_BG_AD_LOCKS)

    /**
     * Maps a theme id to the list index where that theme was first seen; a theme present here
     * counts as already shown.
     */
    var listFilterMap = HashMap<String?, Int>()

    fun getDownloadFilter(
        index: Int,
        size: Int,
    ): Observable<List<FilterItemBean>> {
        return FilterDataRepository.instance.getLocalMaterials(pageNo = index, pageSize = size)
            .map(Function { localDatas ->
                // Remove items whose theme is already in the map
                for (i in (localDatas.size - 1) downTo 0) {
                    if (listFilterMap.containsKey(localDatas[i].themeId)) {
                        localDatas.removeAt(i)
                        if (i < localDatas.size && localDatas[i].itemType == 1) {
                            localDatas.removeAt(i)
                        }
                    }
                }

                // Records indices relative to the page after filtering.
                applyFirstFilterToMap(localDatas)

                // A page left with only an itemType 1 entry is emptied.
                if (localDatas.size == 1 && localDatas[0].itemType == 1) {
                    localDatas.removeAt(0)
                }
                localDatas
            })
    }

    suspend fun getMaterialPackageByThemeId(themeId: String): List<FilterItemBean>? {
        return withContext(Dispatchers.IO) {
            FilterDataRepository.instance.getMaterialPackageByThemeId(themeId)
        }
    }

    fun getMaterialPackageByThemeIdObservable(themeId: String): Observable<List<FilterItemBean>> {
        return Observable.create(ObservableOnSubscribe { e: ObservableEmitter<List<FilterItemBean>> ->
            val materialPackageByThemeId = FilterDataRepository.instance.getMaterialPackageByThemeId(themeId)
            // A null or empty package becomes an empty list, so subscribers get a value either
            // way.
            if (materialPackageByThemeId.isNullOrEmpty()) {
                e.onNext(mutableListOf())
            } else {
                applyFirstFilterToMap(materialPackageByThemeId)
                e.onNext(materialPackageByThemeId)
            }
        })
    }

    /**
     * Keeps the first index per theme: existing keys are never overwritten and blank theme ids are
     * skipped. With themes [x, x, y] and an empty map, this stores x→0 and y→2. A defIndex other
     * than -1 replaces each newly stored index with that value.
     */
    fun applyFirstFilterToMap(list: List<FilterItemBean>, defIndex: Int = -1) {
        list.forEachIndexed { index, filterItemBean ->
            if (TextUtils.isEmpty(filterItemBean.themeId)) {
                //do nothing
            } else if (!listFilterMap.containsKey(filterItemBean.themeId)) {
                if (defIndex != -1) {
                    listFilterMap[filterItemBean.themeId] = defIndex
                } else {
                    listFilterMap[filterItemBean.themeId] = index
                }
            }
        }
    }

    fun containsKey(themeId: String): Boolean {
        return listFilterMap.containsKey(themeId)
    }

    suspend fun materialDbIsFree(themeId: String, materialDbId: String): Boolean {
        return withContext(Dispatchers.IO) {
            FilterDataRepository.instance.materialDbIsFree(themeId, materialDbId)
        }
    }

    /**
     * Returns null and leaves the bean unchanged when the stored package has no first material or
     * no freePeriodDate.
     */
    suspend fun updateMaterialFreeDate(filterItemBean: FilterItemBean): Unit? {
        return withContext(Dispatchers.IO) {
            val themeId = filterItemBean.themeId
            val pic = filterItemBean.materialDbBean?.pic ?: ""
            MaterialStickerRepository.instance.updateMaterialFreeDate(
                themeId, pic
            )

            // Reads the package JSON back after the repository update, so the bean takes the first
            // material's stored freePeriodDate.
            val local =
                MaterialLocalData.getInstance().normalData.getPackageJson(themeId, pic)
            val bean = local.toBean(MaterialPackageBean::class.java)
            val freePeriodDate = bean?.materialBeans?.getOrNull(0)?.freePeriodDate
            freePeriodDate?.let {
                filterItemBean.materialDbBean?.freePeriodDate = it
            }
        }
    }

    fun clearFilterMap() {
        listFilterMap.clear()
    }

}
