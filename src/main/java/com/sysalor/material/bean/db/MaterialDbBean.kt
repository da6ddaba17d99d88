/*
 * A plain Serializable bean of mutable properties with no logic; the defaults below are what a
 * newly constructed instance holds before any value is set.
 */
package com.sysalor.material.bean.db

import java.io.Serializable

/**
 * 素材包中的单个素材，以 JSON 形式存在 material_package_bean.material_beans 列中。
 */
class MaterialDbBean : Serializable {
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
    /**
     * Unlike the other text fields this is never null; it starts empty.
     */
    var themeTitle: String = ""
    var themeDescription: String? = null
    var showIcon: String? = null
    var banner: String? = null
    /**
     * Starts as the string "-1", not null.
     */
    var freePeriodDate: String? = "-1"

    /**
     *  确认融合素材参数 1 2 3
     */
    var fusionParameter: String = "2"

    var titleBgColor: String? = null

    var themeWebLink: String? = null
    /**
     * These counters start at 0.
     */
    var downNum = 0
    var favor = 0
    var cancelFavor = 0
}
