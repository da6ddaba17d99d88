/*
 * Builds the list of editor tools and keeps a user-chosen order for them in shared preferences
 * under KEY_EDITOR_MORE_TOOLS. saveOrderIds stores the order as a comma-joined string of item
 * types, and getOrderIds reads it back. mainFunLists then gives each tool a position from that
 * order. A tool whose type is not stored keeps its own position.
 */
package com.sysalor.editor.repository

import com.sysalor.common.util.SPUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.FunItemBean

class MainEditorRepository {

    companion object {
        const val KEY_EDITOR_MORE_TOOLS = "key_editor_more_tools"

        private val lazyInstance by lazy {
            MainEditorRepository()
        }

        fun getInstance(): MainEditorRepository {
            return lazyInstance
        }
    }

    /**
     * Returns an empty list when nothing is stored. For a stored "13,1,x" it returns [13, 1],
     * dropping the entry that fails toInt.
     */
    fun getOrderIds(): MutableList<Int> {
        val ids = mutableListOf<Int>()
        val idsString = SPUtil.getSP(KEY_EDITOR_MORE_TOOLS, "")
        if (!idsString.isNullOrEmpty()) {
            val idsArray = idsString.split(",")
            idsArray.forEach {
                try {
                    ids.add(it.toInt())
                } catch (e: Exception) {
                    // entries that are not numbers are skipped
                }
            }
        }
        return ids
    }

    /**
     * Positions taken from the saved order start at 1. With orderIds [13, 1], a tool whose
     * itemType is 1 gets index 1 + 1 = 2. If a type appears twice, indexOf uses the first.
     */
    fun getToolsPosition(tool: FunItemBean, orderIds: List<Int>): Int {
        var position = tool.position
        val index = orderIds.indexOf(tool.itemType)
        if (index >= 0) {
            position = index + 1
        }
        return position
    }

    fun mainFunLists(): MutableList<FunItemBean> {
        val funList = mutableListOf(
            FunItemBean(
                1,
                R.drawable.e_ic_gray_crop,
                R.string.e_image_crop
            ),
            FunItemBean(
                13,
                R.drawable.e_ic_gray_frame,
                R.string.frame
            ),
            FunItemBean(
                17,
                R.drawable.e_ic_gray_replace_sky,
                R.string.a316
            ),
            FunItemBean(
                6,
                R.drawable.e_ic_gray_filter,
                R.string.e_image_filter
            ),
            FunItemBean(
                2,
                R.drawable.e_ic_gray_text,
                R.string.e_text
            ),
            FunItemBean(
                4,
                R.drawable.e_ic_gray_sticker,
                R.string.e_sticker
            ),
            FunItemBean(
                7,
                R.drawable.e_ic_gray_adjust,
                R.string.edit_tool_adjust
            ),
            FunItemBean(
                12,
                R.drawable.e_ic_gray_atmosphers,
                R.string.a005
            ),
            FunItemBean(
                11,
                R.drawable.e_ic_gray_mask,
                R.string.a017
            ),
            FunItemBean(
                18,
                R.drawable.e_ic_gray_graffiti,
                R.string.edit_tool_graffiti
            ),
            FunItemBean(
                19,
                R.drawable.e_ic_gray_mosaic,
                R.string.mosaic
            )
        )

        // The saved order is read once and applied to every tool. The list keeps the order written
        // above; only the position fields change.
        val ids = getOrderIds()
        funList.forEach {
            it.position = getToolsPosition(it, ids)
        }

        return funList
    }

    /**
     * Writes [13, 1] as "13,1", the form getOrderIds splits back.
     */
    fun saveOrderIds(list: List<Int>) {
        val idsString = list.joinToString(separator = ",")
        SPUtil.setSP(KEY_EDITOR_MORE_TOOLS, idsString)
    }
}
