/*
 * Loads the material items of a theme when the requested material is not in the list yet, and
 * merges them into the adapter's data through the view model. It then scrolls the list to the
 * merged position and selects a material. It returns early when themeId or pic is null or empty.
 */
package com.sysalor.editor.fragment.graffiti

import androidx.recyclerview.widget.RecyclerView
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.material.bean.MaterialRequestData
import timber.log.Timber

internal suspend fun GraffitiFragment.resortGraffitiList(
    materialData: MaterialRequestData?,
    bgMaterialId: String?,
    bgMaterialPicName: String?,
) {
    if (materialData?.themeId.isNullOrEmpty()) return
    if (materialData?.pic.isNullOrEmpty()) return
    Timber.d("素材不在列表中， 通过themeId pic 获取到素材数据")
    // 查询所有榜单详情信息
    val list = viewModel.getMaterialDataItemByThemeId(materialData?.themeId!!)
    if (list != null) {
        val itemList =
                graffitiAdapter?.data
                        ?: mutableListOf()
        viewModel.resortGraffitiList(itemList, list) { it, materialDataItemBean, i ->
            graffitiAdapter?.setNewInstance(it.toMutableList())
            this@resortGraffitiList.requireView().findViewById<RecyclerView>(com.sysalor.editor.R.id.rv_graffiti)
                .scrollToTopIndex(i)
            // The index from the lookup picks the item to select; a negative index, such as -1,
            // falls back to materialDataItemBean at position i.
            this@resortGraffitiList.findMaterialPosition(bgMaterialId, bgMaterialPicName, it) { index ->
                val (materialData, position) = if (index >= 0) {
                    Pair(it[index], index)
                } else {
                    Pair(materialDataItemBean, i)
                }
                clickMaterialAdapterItem(materialData, position)
            }
        }
    }
}
