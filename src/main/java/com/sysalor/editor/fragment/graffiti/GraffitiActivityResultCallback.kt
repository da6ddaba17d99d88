/*
 * Turns a selection index into changes on the graffiti fragment. An index of zero or more scrolls
 * the graffiti list to that item, selects it, and shows its package description as the group name.
 * An index of -1 runs an ActivityResultBlock, built from this callback, inside the fragment's
 * launch block.
 */
package com.sysalor.editor.fragment.graffiti

import android.content.Intent
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.material.bean.MaterialRequestData
import kotlin.jvm.internal.Ref

/**
 * 素材选择结果回调
 */
class GraffitiActivityResultCallback(
    val items: List<MaterialDataItemBean>,
    val bgMaterialId: Ref.ObjectRef<*>,
    val bgMaterialPicName: Ref.ObjectRef<*>,
    val materialData: MaterialRequestData,
    val fragment: GraffitiFragment,
    val intent: Intent,
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        // The index must be below items.size, or items[index] throws; negative values other than
        // -1 do nothing.
        if (index >= 0) {
            fragment.requireView().findViewById<RecyclerView>(R.id.rv_graffiti).scrollToTopIndex(index)
            fragment.clickMaterialAdapterItem(items[index], index)
            fragment.requireView().findViewById<AppCompatTextView>(R.id.tv_material_group_name).text =
                items[index].materialPackageBean?.themePackageDescription
        } else if (index == -1) {
            fragment.launch {
                ActivityResultBlock(this@GraffitiActivityResultCallback).run()
            }
        }
    }

}
