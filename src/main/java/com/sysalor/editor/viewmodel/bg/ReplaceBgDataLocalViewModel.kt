/*
 * Serves local replacement-background lists and bitmaps from ReplaceBgLocalRepository, hiding
 * themes already returned. bgMap holds the first position of each theme id, recorded by the list
 * calls. getLocalMaterials drops items whose theme is already in the map, then records the rest,
 * so paging with lastPosition and limit skips repeated themes until clearBg resets the map. The
 * suspend calls run on Dispatchers.Default.
 */
package com.sysalor.editor.viewmodel.bg

import android.graphics.Bitmap
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.repository.bg.ReplaceBgLocalRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.lifecycle.ViewModel
import io.reactivex.functions.Function
import io.reactivex.Observable

class ReplaceBgDataLocalViewModel : ViewModel() {

    private var bgMap: HashMap<String, Int> = HashMap()

    fun getLocalMaterials(
        lastPosition: Int,
        limit: Int
    ): Observable<List<BgBean>> {
        return ReplaceBgLocalRepository.instance
            .getLocalMaterials(lastPosition, limit)
            .map(object : Function<List<BgBean>, List<BgBean>> {
                override fun apply(it: List<BgBean>): List<BgBean> {
                    // The list is copied into a mutable one because the upstream list is typed
                    // read-only; removing from the back keeps the indices not yet visited valid.
                    val replaceBgBeans = it.toMutableList()
                    for (i in replaceBgBeans.indices.reversed()) {
                        val materialPackageBean = replaceBgBeans[i].materialPackageBean
                        // Only the matching item is removed, and items with no package are always
                        // kept.
                        if (materialPackageBean != null
                            && bgMap.containsKey(materialPackageBean.themeId)
                        ) {
                            replaceBgBeans.removeAt(i)
                        }
                    }

                    addListFirstIndexToMap(replaceBgBeans)

                    // Both branches return the same contents; an empty result simply becomes a
                    // fresh ArrayList.
                    return if (replaceBgBeans.isEmpty()) {
                        ArrayList()
                    } else replaceBgBeans
                }
            })
    }

    suspend fun getLocalBgByThemeId(themeId: String): List<BgBean>? {
        return withContext(Dispatchers.Default) {
            val list = ReplaceBgLocalRepository.instance
                .getLocalBgMaterial(themeId)
            // A null list is returned unchanged and does not touch bgMap.
            if (list != null) {
                addListFirstIndexToMap(list)
            }
            list
        }
    }

    fun getLocalBgByThemeIdObservable(themeId: String): Observable<List<BgBean>> {
        return ReplaceBgLocalRepository.instance
            .getLocalBgMaterialObservable(themeId)!!
            .map(object : Function<List<BgBean>, List<BgBean>> {
                override fun apply(it: List<BgBean>): List<BgBean> {
                    addListFirstIndexToMap(it)
                    return it
                }
            })
    }

    // Remembers the first position of every theme id that is not yet in the map
    private fun addListFirstIndexToMap(list: List<BgBean>) {
        list.forEachIndexed { index, bgBean ->
            if (!bgBean.materialPackageBean?.themeId.isNullOrEmpty()) {
                if (!bgMap.containsKey(bgBean.materialPackageBean?.themeId)) {
                    // The first index wins, and later items of the same theme never overwrite it.
                    bgMap[bgBean.materialPackageBean!!.themeId] = index
                }
            }
        }
    }

    fun getNormalItems() = ReplaceBgLocalRepository.instance.getNormalItems()

    suspend fun getBitmap(bgBean: BgBean): Pair<Bitmap, Bitmap?>? {
        return withContext(Dispatchers.Default) {
            ReplaceBgLocalRepository.instance.getBitmap(bgBean)
        }
    }

    fun clearBg() {
        bgMap.clear()
    }
}
