/*
 * Builds the static option lists for the clipboard editor: function buttons, outline styles and
 * aspect ratios, each returned as a fresh list of beans on every call. Function and outline
 * entries come from parallel arrays held as fields and read by a shared index, so entries at the
 * same position describe one item. Ratio entries are read from Android array resources through
 * parseRatios, which getRatioList calls once per group with a separator between the groups. One
 * instance is shared through getInstance, and the fields are only read after construction.
 */
package com.sysalor.editor.repository

import android.content.Context
import android.graphics.Color
import androidx.core.content.ContextCompat
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.editor.R
import com.sysalor.editor.bean.ClipboardFunBean
import com.sysalor.editor.bean.OutlineItemBean
import com.sysalor.editor.bean.RatioBean

class ClipboardRepository {
    /**
     * Preview icons for outline items, indexed in step with outlineBgRes, outlineColors and
     * getOutlineNames. Index 0 belongs to the no-outline item and indices 1 to 10 to the fill
     * items, so all four must keep 11 entries.
     */
    private val outlineIconRes = intArrayOf(
        R.drawable.e_ic_color,
        R.drawable.e_ic_outline_1,
        R.drawable.e_ic_outline_2,
        R.drawable.e_ic_outline_3,
        R.drawable.e_ic_outline_4,
        R.drawable.e_ic_outline_5,
        R.drawable.e_ic_outline_6,
        R.drawable.e_ic_outline_7,
        R.drawable.e_ic_outline_8,
        R.drawable.e_ic_outline_9,
        R.drawable.e_ic_outline_10
    )

    /**
     * Entry 0 is a color int rather than a drawable id, and it is handed to the no-outline item as
     * its element resource.
     */
    private val outlineBgRes = intArrayOf(
        Color.WHITE,
        R.drawable.e_bg_outline_1,
        R.drawable.e_bg_outline_2,
        R.drawable.e_bg_outline_3,
        R.drawable.e_bg_outline_4,
        R.drawable.e_bg_outline_5,
        R.drawable.e_bg_outline_6,
        R.drawable.e_bg_outline_7,
        R.drawable.e_bg_outline_8,
        R.drawable.e_bg_outline_9,
        R.drawable.e_bg_outline_10,
    )

    private val outlineColors = intArrayOf(
        Color.WHITE,
        -744292,
        -4135253,
        -9599315,
        -7614764,
        -17040,
        -7614764,
        -7792,
        -6043996,
        -7152147,
        Color.WHITE
    )

    /**
     * Titles for the function buttons, paired by index with funIconRes. getFunList walks this
     * array, so a title without a matching icon would throw.
     */
    private val funTitleRes = intArrayOf(
        R.string.e_aq,
        R.string.ucrop_scale,
        R.string.doutu_bg,
        R.string.edit_tool_frame,
        R.string.border,
        R.string.e_margin,
        R.string.collage_a19,
    )

    private val funIconRes = intArrayOf(
        R.drawable.e_ic_cb_add,
        R.drawable.e_ic_cb_scale,
        R.drawable.e_ic_cb_bg,
        R.drawable.e_ic_cb_frame,
        R.drawable.e_ic_cb_outline,
        R.drawable.e_ic_cb_spacing,
        R.drawable.e_ic_cb_fillet,
    )

    /**
     * Index 0 is a localized label read through the shared BaseContext and the rest are fixed
     * style names. The array is rebuilt on each call and must stay at 11 entries to match the
     * outline arrays.
     */
    fun getOutlineNames(): Array<String> {
        return arrayOf(
            BaseContext.instance.getString(R.string.e_f8),
            "ES1", "ES2", "ES3", "ES4", "ES5",
            "ES6", "ES7", "ES8", "ES9", "ES10"
        )
    }

    /**
     * Zips four parallel resource arrays into ratio beans: the titles drive the loop, and the
     * ratio string, normal icon and selected icon are read at the same index. An icon missing from
     * a typed array yields 0. For three titles the corner types run LEFT, NONE, RIGHT; a single
     * title gets LEFT only, because the first check wins.
     */
    fun parseRatios(
        context: Context, titleRes: Int, ratiosRes: Int,
        normalIconRes: Int, selectIconRes: Int,
        colorValue: Int, isVip: Boolean
    ): List<RatioBean> {

        val resStringDescription = context.resources.getStringArray(titleRes)
        val cropRatios = context.resources.getStringArray(ratiosRes)
        val resTypedArrayNormalIcon = context.resources.obtainTypedArray(normalIconRes)
        val resTypedArraySelectIcon = context.resources.obtainTypedArray(selectIconRes)
        val ratios = ArrayList<RatioBean>()
        for (i in resStringDescription.indices) {
            val strDescription = resStringDescription[i]

            var cornerType = CornerType.NONE
            if (i == 0) {
                cornerType = CornerType.LEFT
            } else if (i == resStringDescription.size - 1) {
                cornerType = CornerType.RIGHT
            }

            // A ratio such as "16:9" becomes width 16 and height 9. A value without a colon, or
            // with non-numeric parts, throws instead.
            val strRatios = cropRatios[i]
            val arrayRatios = strRatios.split(":")
            ratios.add(
                RatioBean(
                    1,
                    arrayRatios[0].toInt(),
                    arrayRatios[1].toInt(),
                    strDescription,
                    colorValue,
                    resTypedArrayNormalIcon.getResourceId(i, 0),
                    resTypedArraySelectIcon.getResourceId(i, 0),
                    false,
                    cornerType,
                    10,
                    isVip
                )
            )
        }
        // The typed arrays are returned to the system here and must not be read afterwards.
        resTypedArrayNormalIcon.recycle()
        resTypedArraySelectIcon.recycle()
        return ratios
    }

    fun getFunList(): List<ClipboardFunBean> {
        val list = ArrayList<ClipboardFunBean>()
        for ((i, it) in funTitleRes.withIndex()) {
            list.add(
                ClipboardFunBean().apply {
                    name = it
                    icon = funIconRes[i]
                }
            )
        }
        return list
    }

    fun getOutlineList(): List<OutlineItemBean> {
        val temp = mutableListOf<OutlineItemBean>()

        val outlineNames = getOutlineNames()

        //无轮廓
        temp.add(
            OutlineItemBean.noneItem(
                color = outlineColors[0],
                previewResId = outlineIconRes[0],
                elementResId = outlineBgRes[0],
                defaultColor = outlineColors[0],
                iconName = outlineNames[0]
            )
        )

        //填充轮廓
        temp.add(OutlineItemBean.lineItem())
        // Fill items skip index 0, so for 11 colors they cover indices 1 to 10. Index 1 is marked
        // LEFT and lastIndex (10) is marked RIGHT, rounding both ends of the row.
        val subTemp = arrayListOf<OutlineItemBean>()
        val lastIndex = outlineColors.size - 1
        val outlineNames1 = getOutlineNames()
        outlineColors.forEachIndexed { index, color ->
            if (index > 0) {
                val cornerType = if (index == 1) {
                    CornerType.LEFT
                } else if (index == lastIndex) {
                    CornerType.RIGHT
                } else {
                    CornerType.NONE
                }

                subTemp.add(
                    OutlineItemBean.fillItem(
                        color = color,
                        previewResId = outlineIconRes[index],
                        elementResId = outlineBgRes[index],
                        defaultColor = outlineColors[index],
                        iconName = outlineNames1[index],
                        cornerType = cornerType
                    )
                )
            }
        }
        temp.addAll(subTemp)

        return temp
    }

    fun getRatioList(): List<RatioBean> {
        val ratios = mutableListOf<RatioBean>()
        ratios.addAll(
            parseRatios(
                BaseContext.instance.context,
                R.array.e_crop_ratio_name_group_1,
                R.array.e_crop_ratio_group_1,
                R.array.e_crop_ratio_icon_group_1_normal,
                R.array.e_crop_ratio_icon_group_1_select,
                ContextCompat.getColor(BaseContext.instance.context, R.color.e_color_a7eaf0),
                true
            )
        )
        // A separator between the group flagged isVip true and the group flagged false.
        ratios.add(RatioBean.lineItem())
        // Group 2 passes its normal icon array as both the normal and the selected icons, so its
        // items show the same icon in either state.
        ratios.addAll(
            parseRatios(
                BaseContext.instance.context,
                R.array.e_crop_ratio_name_group_2,
                R.array.e_crop_ratio_group_2,
                R.array.e_crop_ratio_icon_group_2_normal,
                R.array.e_crop_ratio_icon_group_2_normal,
                ContextCompat.getColor(BaseContext.instance.context, R.color.e_color_B0A3F9),
                false
            )
        )
        return ratios
    }

    companion object {
        private var instance: ClipboardRepository? = null

        /**
         * Lazily creates the shared instance. The second null check inside the lock stops two
         * threads that both saw null from each building an instance.
         */
        @JvmStatic
        fun getInstance(): ClipboardRepository {
            if (instance == null) {
                synchronized(ClipboardRepository) {
                    if (instance == null) {
                        instance = ClipboardRepository()
                    }
                }
            }
            return instance!!
        }
    }
}
