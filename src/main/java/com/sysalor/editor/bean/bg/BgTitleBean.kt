package com.sysalor.editor.bean.bg

import com.sysalor.common.bean.MaterialLoadSealed

/**
 * A background tab. type 1 = mine, 2 = web images, 3 = a service material theme (themeId set).
 */
data class BgTitleBean(
    var title: String = "",
    var materialLoadSealed: MaterialLoadSealed? = null,
    var isVip: Boolean = false,
    var isSelect: Boolean = false,
    var themeId: String = "",
    var type: Int = 0
)
