/*
 * Carries one material's ids, image paths, category, unlock value and theme text, with selection
 * and corner state from StatusEntity. The helpers in MaterialExpantion classify it through adLock
 * and categoryId.
 */
package com.sysalor.editor.bean.material

import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.bean.StatusEntity
import com.google.gson.annotations.Expose

import java.io.Serializable

class MaterialDbBean : Serializable, StatusEntity {
    /**
     * 素材ID
     */
    var id: String? = null

    /**
     * 动态传入对应分类的path
     */
    var pic: String? = null
    var idName: String? = null

    /**
     * 动态传入对应分类的path，或色号字符串（#FF00FF）
     */
    var thumbnailIcon: String? = null
    var categoryId: Int? = null
    var resType = 0 // 是否是双部素材

    // 前景图和背景图的路径
    var picFgImage: String? = null

    var picBgImage: String? = null

    // 解锁方式
    var adLock = 0

    var iconPath: String? = null
    var themeName: String? = null
    var themeTitle: String = ""
    var themeDescription: String? = null
    var showIcon: String? = null
    var banner: String? = null
    var freePeriodDate: String = "-1"

    /**
     * Gson skips this runtime load state in both directions only when built with
     * excludeFieldsWithoutExposeAnnotation, and that setting also drops every field lacking
     * Expose.
     */
    @Expose(deserialize = false, serialize = false)
    var materialLoadSealed: MaterialLoadSealed? = null

    /**
     *  确认融合素材参数 1 2 3
     */
    var fusionParameter: String = "2"

    var titleBgColor: String? = null
    override var isSelect: Boolean = false

    /**
     * Can be read from JSON but is never written, so data saved by Gson reloads with the default
     * ALL.
     */
    @Expose(serialize = false)
    override var cornerType: CornerType = CornerType.ALL
}
