/*
 * Handles a selected material index. A found index scrolls the list to that entry and shows its
 * group name. An index of -1 starts a fragment coroutine that fetches the material by its theme
 * id, inserts the result into the adapter data and scrolls to it. The fetch is skipped when the
 * request has no theme id or picture.
 */
package com.sysalor.editor.fragment.atmosphere

import android.content.Intent

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView

import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.material.bean.MaterialRequestData

import kotlin.jvm.internal.Ref

import timber.log.Timber

internal class AtmosphereResultLambda(
    private val items: MutableList<MaterialDataItemBean?>,
    private val bgMaterialId: Ref.ObjectRef<String?>,
    private val bgMaterialPicName: Ref.ObjectRef<String?>,
    private val materialData: MaterialRequestData?,
    private val fragment: AtmosphereFragment,
    private val data: Intent?
) : Function1<Int, Unit> {
    /**
     * Indices below -1 do nothing, and any index of zero or more must lie within items.
     */
    override fun invoke(selectIndex: Int) {
        if (selectIndex >= 0) {
            fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToTopIndex(selectIndex)
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_material_group_name).text = items[selectIndex]?.materialPackageBean?.themePackageDescription
        }

        if (selectIndex == -1) {
            fragment.launch {
                // Both themeId and pic are required; if either is missing, the lookup ends without
                // a message.
                if (materialData?.themeId.isNullOrEmpty()) return@launch
                if (materialData?.pic.isNullOrEmpty()) return@launch
                Timber.d("素材不在列表中， 通过themeId pic 获取到素材数据")
                // A null result from the view model leaves the list unchanged.
                fragment.viewModel.getMaterialDataItemByThemeId(materialData?.themeId!!)?.let { vvList ->
                    // Insert the fetched items right after the last material bundled in assets
                    val addViewTypeTemplateFooterThemeDataIndex = fragment.materialAdapter?.data?.indexOfLast {
                        it.materialPackageBean?.materialBeans?.get(0)?.materialLoadSealed is MaterialLoadSealed.AssetsMaterial
                    }?.plus(2)?.coerceAtMost(fragment.materialAdapter?.data!!.size) ?: fragment.materialAdapter?.data!!.size

                    // With no assets material, indexOfLast returns -1, so the items go in at index
                    // 1; otherwise two past the last assets item, at most at the list's end.
                    if (fragment.materialAdapter?.data?.addAll(addViewTypeTemplateFooterThemeDataIndex, vvList) == null) {
                        fragment.materialAdapter?.data?.addAll(vvList)
                    }
                    // A full refresh is used because the items can be inserted in the middle of
                    // the list.
                    fragment.materialAdapter?.notifyDataSetChanged()

                    fragment.materialAdapter?.data?.let {
                        // Scrolls to the first inserted item. For example, if the last assets
                        // package is at index 3 and the list holds eight entries, that item is at
                        // index 5.
                        fragment.requireView().findViewById<RecyclerView>(R.id.recycler_view).scrollToTopIndex(addViewTypeTemplateFooterThemeDataIndex)

                        // The label is read from items at the adapter's insertion index, so both
                        // lists must line up there.
                        fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_material_group_name).text =
                            items[addViewTypeTemplateFooterThemeDataIndex]?.materialPackageBean?.themePackageDescription
                    }
                }
            }
        }
    }
}
