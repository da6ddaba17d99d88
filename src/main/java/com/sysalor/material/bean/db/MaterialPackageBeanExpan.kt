/*
 * Extension functions that sort a MaterialPackageBean by comparing its categoryId with
 * MaterialCategory ids. One maps groups of related categories to a shared localized label through
 * MaterialManager's context. The other tests for the two text-template categories.
 */
package com.sysalor.material.bean.db

import com.sysalor.material.MaterialManager
import com.sysalor.material.R
import com.sysalor.material.util.MaterialCategory

/**
 * 素材包分类名称，例如素材数量后面的 "贴纸"、"字体"；未知分类返回空字符串。
 */
fun MaterialPackageBean.getMaterialNameByCategoryId(): String {
    // Several categories share one label. For example, a categoryId of 9 (HD_BACKGROUND) falls
    // into the background group and yields R.string.doutu_bg. A null categoryId matches no branch
    // and takes the else path.
    val resId = when (categoryId) {
        MaterialCategory.Background.categoryid,
        MaterialCategory.HD_BACKGROUND.categoryid,
        MaterialCategory.HDBackground.categoryid,
        MaterialCategory.B3D_BACKGROUND.categoryid,
        MaterialCategory.BIG_BACKGROUND.categoryid -> R.string.doutu_bg
        MaterialCategory.Frame.categoryid,
        MaterialCategory.COLORFUL_FRAME.categoryid,
        MaterialCategory.TEMPLATE_FRAME.categoryid -> R.string.frame
        MaterialCategory.Sticker.categoryid -> R.string.e_sticker_sticker
        MaterialCategory.ATMOSPHERE.categoryid,
        MaterialCategory.SMART_ATMOSPHERE.categoryid -> R.string.a005
        MaterialCategory.Filter.categoryid -> R.string.e_image_filter
        MaterialCategory.Font.categoryid -> R.string.e_text_font
        MaterialCategory.Graffiti.categoryid -> R.string.edit_tool_graffiti
        MaterialCategory.SMALL_BACKGROUND.categoryid -> R.string.mosaic
        else -> return ""
    }
    return MaterialManager.instance.context.getString(resId)
}

/**
 * 文字模板素材包（标签文字模板或个性文字模板）。
 */
fun MaterialPackageBean.isTemplateTextMaterial(): Boolean {
    // A null categoryId gives false.
    return categoryId == MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid ||
            categoryId == MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE.categoryid
}
