package com.sysalor.editor.fragment.graffiti

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.R
import com.sysalor.editor.util.scrollToTopIndex
import timber.log.Timber

/**
 * Runs when the material returned by the material center is not in the graffiti list: its items
 * are fetched by themeId and inserted two places after the last material bundled in assets, as the
 * frame and atmosphere lists do.
 */
class ActivityResultBlock(private val callback: GraffitiActivityResultCallback) {

    suspend fun run() {
        val materialData = callback.materialData
        // Both themeId and pic must be non-empty.
        if (materialData.themeId.isEmpty() || materialData.pic.isEmpty()) return
        val fragment = callback.fragment
        val adapter = fragment.graffitiAdapter ?: return
        Timber.d("素材不在列表中， 通过themeId pic 获取到素材数据")
        val list = fragment.viewModel.getMaterialDataItemByThemeId(materialData.themeId) ?: return
        // indexOfLast gives -1 when no assets material is in the list, so the items go in at 1;
        // a short list gets them at its end.
        val index = (adapter.data.indexOfLast {
            it.materialPackageBean?.materialBeans?.get(0)?.materialLoadSealed is MaterialLoadSealed.AssetsMaterial
        } + 2).coerceAtMost(adapter.data.size)
        adapter.data.addAll(index, list)
        // The list was changed directly, so the adapter is told to redraw everything.
        adapter.notifyDataSetChanged()
        val view = fragment.view ?: return
        view.findViewById<RecyclerView>(R.id.rv_graffiti).scrollToTopIndex(index)
        view.findViewById<AppCompatTextView>(R.id.tv_material_group_name).text =
            adapter.data[index].materialPackageBean?.themePackageDescription
    }
}
