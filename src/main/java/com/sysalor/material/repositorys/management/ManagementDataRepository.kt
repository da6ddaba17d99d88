/*
 * Builds the fixed list of tabs for material management. Each tab is a MaterialOptions that groups
 * one or more MaterialCategory values under a localized title. Its server flag follows
 * AppConfig.isTestServer. Titles are resolved through MaterialManager's context at call time, so
 * that context must be set before either method runs.
 */
package com.sysalor.material.repositorys.management

import androidx.annotation.StringRes
import com.sysalor.material.MaterialManager
import com.sysalor.material.MaterialOptions
import com.sysalor.material.R
import com.sysalor.material.util.MaterialCategory

import app.config.AppConfig

class ManagementDataRepository {
    companion object {
        @get:JvmName("instanceValue")
        val instance by lazy { ManagementDataRepository() }

        fun getInstance() = instance
    }

    /**
     * Returns eight options in display order. Background, frame and atmosphere tabs merge several
     * related categories into one tab. Every list passed here is non-empty, so the category-0
     * fallback in createOption is never used from this method.
     */
    fun getDefaultOptions(): List<MaterialOptions> {
        return listOf(
            createOption(
                arrayListOf(
                    MaterialCategory.Background,
                    MaterialCategory.HD_BACKGROUND,
                    MaterialCategory.B3D_BACKGROUND
                ),
                R.string.doutu_bg
            ),
            createOption(
                arrayListOf(
                    MaterialCategory.Frame,
                    MaterialCategory.COLORFUL_FRAME,
                    MaterialCategory.TEMPLATE_FRAME
                ),
                R.string.frame
            ),
            createOption(
                arrayListOf(MaterialCategory.Sticker),
                R.string.e_sticker_sticker
            ),
            createOption(
                arrayListOf(
                    MaterialCategory.ATMOSPHERE,
                    MaterialCategory.SMART_ATMOSPHERE
                ),
                R.string.a005
            ),
            createOption(
                arrayListOf(MaterialCategory.Filter),
                R.string.e_image_filter
            ),
            createOption(
                arrayListOf(MaterialCategory.Font),
                R.string.e_text_font
            ),
            createOption(
                arrayListOf(MaterialCategory.Graffiti),
                R.string.edit_tool_graffiti
            ),
            createOption(
                arrayListOf(MaterialCategory.SMALL_BACKGROUND),
                R.string.mosaic
            )
        )
    }

    /**
     * Maps each category to its categoryid, keeping list order. For example, [Sticker] becomes a
     * single-id list. An empty list falls back to [0]. Every option built here has noBgRequestCode
     * set to true and singleMaterialOpenDetail set to false.
     */
    fun createOption(list: ArrayList<MaterialCategory>, @StringRes titleResId: Int): MaterialOptions {
        val categoryIds = list.map { it.categoryid }
        return MaterialOptions(
            isCacheServer = AppConfig.isTestServer,
            noBgRequestCode = true,
            // 没有分类时使用分类 0
            categoryIds = if (categoryIds.isEmpty()) arrayListOf(0) else categoryIds,
            title = MaterialManager.instance.context.getString(titleResId)
        ).apply {
            singleMaterialOpenDetail = false
        }
    }
}
