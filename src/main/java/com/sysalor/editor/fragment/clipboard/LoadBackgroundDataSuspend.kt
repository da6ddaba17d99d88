/*
 * Appends the backgrounds for the pending material jump's theme, completes load-more, clears the
 * jump data and reselects. materialJumpData must be non-null on entry.
 */
package com.sysalor.editor.fragment.clipboard

/**
 * 按主题加载背景数据
 */
suspend fun ClipboardFragment.loadBackgroundDataSuspend() {
    val list = viewModel.getBackgroundListByThemeId(materialJumpData!!.themeId)
    backgroundAdapter?.addData(list)
    backgroundAdapter?.notifyDataSetChanged()
    backgroundAdapter?.loadMoreModule?.loadMoreComplete()
    materialJumpData = null
    backgroundAdapter?.data?.let { selectItem(it) }
}
