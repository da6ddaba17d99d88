package com.sysalor.editor.fragment.clipboard

import com.sysalor.material.bean.MaterialRequestData
import kotlin.jvm.internal.Ref

/**
 * 追加背景列表
 *
 * @receiver ClipboardFragment
 */
suspend fun ClipboardFragment.appendBackgroundList(
    materialData: MaterialRequestData?,
    bgMaterialId: Ref.ObjectRef<String>,
    bgMaterialPicName: Ref.ObjectRef<String>
) {
    val themeId = materialData?.themeId ?: ""
    val list = viewModel.getBackgroundListByThemeId(themeId)
    // 插入到最后一个类型为 3 的条目之后第二个位置
    var caseIndex = backgroundAdapter
        ?.data
        ?.indexOfLast {
            it.itemType == 3
        }
    // Insert two past the last type-3 item, capped at the list size; e.g. last at 4 gives 6, none found (-1) gives 1.
    caseIndex = caseIndex?.plus(2)?.coerceAtMost(backgroundAdapter?.data?.size ?: 0)
    caseIndex?.let {
        backgroundAdapter?.data?.addAll(it, list)
        backgroundAdapter?.notifyDataSetChanged()
    } ?: run {
        backgroundAdapter?.addData(list)
    }
    backgroundAdapter?.data?.let {
        scrollToBackground(
            bgMaterialId.element,
            bgMaterialPicName.element,
            it
        )
    }
}
