/*
 * Supplies the crop screen's function buttons, aspect-ratio lists and output file location. Both
 * list builders put a hand-made free item first, then a separator, then groups parsed from array
 * resources by parseRatios, with each group getting LEFT and RIGHT corners at its ends.
 * getCartoonCropLists also appends a fixed 1:1 item, so it rewrites the corner of the item before
 * it. The single instance comes from a holder object that the JVM initializes on the first call to
 * getInstance.
 */
package com.sysalor.editor.repository

import android.content.Context
import android.net.Uri
import android.os.Environment
import androidx.annotation.ArrayRes
import androidx.core.content.ContextCompat
import com.sysalor.common.BaseContext
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.editor.R
import com.sysalor.editor.bean.CropRatioBean
import com.sysalor.editor.bean.FunItemBean
import java.io.File

/**
 * The private constructor leaves getInstance as the only way to obtain an instance.
 */
class CropRepository private constructor() {

    /**
     * Built on first access and then shared. The list is mutable, so a change made by one caller
     * is seen by all. Each entry carries a numeric id from 101 to 105, an icon and a title.
     */
    val cropMainFunLists: ArrayList<FunItemBean> by lazy {
        arrayListOf(
            FunItemBean(101, R.drawable.e_ic_gray_crop_fun, R.string.e_image_crop),
            FunItemBean(102, R.drawable.e_ic_gray_convert, R.string.e_image_convert),
            FunItemBean(103, R.drawable.e_ic_gray_horizon, R.string.e_eu),
            FunItemBean(104, R.drawable.e_ic_gray_vertical, R.string.e_ev),
            FunItemBean(105, R.drawable.e_ic_gray_rotate, R.string.e_rotation)
        )
    }

    /**
     * Works the same way as the clipboard version but produces CropRatioBean. The titles drive the
     * loop, each "a:b" string splits into two ints, and an icon missing from a typed array yields
     * 0.
     */
    fun parseRatios(
        context: Context, @ArrayRes titleRes: Int, @ArrayRes ratiosRes: Int,
        @ArrayRes normalIconRes: Int, @ArrayRes selectIconRes: Int,
        colorValue: Int, isVip: Boolean
    ): List<CropRatioBean> {
        val resStringDescription = context.resources.getStringArray(titleRes)
        val cropRatios = context.resources.getStringArray(ratiosRes)
        val resTypedArrayNormalIcon = context.resources.obtainTypedArray(normalIconRes)
        val resTypedArraySelectIcon = context.resources.obtainTypedArray(selectIconRes)
        val ratios = ArrayList<CropRatioBean>()
        for (i in resStringDescription.indices) {
            val strDescription = resStringDescription[i]

            var cornerType = CornerType.NONE
            if (i == 0) {
                cornerType = CornerType.LEFT
            } else if (i == resStringDescription.size - 1) {
                cornerType = CornerType.RIGHT
            }

            val strRatios = cropRatios[i]
            val arrayRatios = strRatios.split(":")
            ratios.add(
                CropRatioBean(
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
        resTypedArrayNormalIcon.recycle()
        resTypedArraySelectIcon.recycle()
        return ratios
    }

    /**
     * Builds a file URI under the app's private files directory, at
     * DCIM/crop/ratio/crop_<millis>.png. Only the parent folders are created here; the file itself
     * is left to whatever writes the cropped image.
     */
    fun cropImageOutputUri(): Uri {
        val fileName = "crop_" + System.currentTimeMillis() + ".png"
        val file = File(
            BaseContext.instance.context.filesDir,
            Environment.DIRECTORY_DCIM + File.separator + "crop" + File.separator + "ratio" +
                    File.separator + fileName
        )
        file.parentFile.mkdirs()
        return Uri.fromFile(file)
    }

    /**
     * The free item uses Int.MAX_VALUE for both ratio parts and starts selected with all corners
     * rounded, standing alone before the separator.
     */
    fun getCartoonCropLists(): List<CropRatioBean> {
        val cropLists = ArrayList<CropRatioBean>()
        cropLists.add(
            CropRatioBean(
                2,
                Int.MAX_VALUE,
                Int.MAX_VALUE,
                BaseContext.instance.context.getString(R.string.e_crop_free),
                -1,
                R.drawable.e_filter_original_n,
                R.drawable.e_filter_original_y,
                true,
                CornerType.ALL,
                10
            )
        )
        cropLists.add(CropRatioBean.LineItem())
        cropLists.addAll(
            parseRatios(
                BaseContext.instance.context,
                R.array.e_cartoon_crop_ratio_name_group,
                R.array.e_cartoon_crop_ratio_group,
                R.array.e_cartoon_crop_ratio_icon_group_normal,
                R.array.e_cartoon_crop_ratio_icon_group_normal,
                ContextCompat.getColor(BaseContext.instance.context, R.color.e_color_B0A3F9),
                false,
            )
        )
        // The parsed group ended with a RIGHT corner, but the 1:1 item added next takes the right
        // end of the row, so the group's last item is reset to NONE.
        cropLists.get(cropLists.size - 1).cornerType = CornerType.NONE

        cropLists.add(
            CropRatioBean(
                3,
                1,
                1,
                BaseContext.instance.context.getString(R.string.e_crop_1_1),
                -1,
                R.drawable.e_crop_ratio_1_1_2,
                R.drawable.e_crop_ratio_1_1_2,
                false,
                CornerType.RIGHT,
                10
            )
        )
        return cropLists
    }

    /**
     * Yields a free item, a separator, group 1 flagged isVip true, another separator, then group 2
     * flagged false. Group 2 uses its normal icon array for the selected state too.
     */
    fun getCropRatioLists(): List<CropRatioBean> {
        val cropLists = ArrayList<CropRatioBean>()
        cropLists.add(
            CropRatioBean(
                0,
                Int.MAX_VALUE,
                Int.MAX_VALUE,
                BaseContext.instance.context.getString(R.string.e_crop_free),
                -1,
                R.drawable.e_crop_ratio_free_2,
                R.drawable.e_crop_ratio_free_1,
                true,
                CornerType.ALL,
                10
            )
        )
        cropLists.add(CropRatioBean.LineItem())
        cropLists.addAll(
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
        cropLists.add(CropRatioBean.LineItem())
        cropLists.addAll(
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
        return cropLists
    }

    companion object {
        /**
         * SingletonHolder is initialized by the JVM on first access, which builds exactly one
         * instance without explicit locking.
         */
        fun getInstance(): CropRepository {
            return SingletonHolder.INSTANCE
        }
    }

    object SingletonHolder {
        val INSTANCE = CropRepository()
    }
}
