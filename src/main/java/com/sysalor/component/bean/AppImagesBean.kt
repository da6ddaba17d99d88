/*
 * Holds one mutable MaterialLoadSealed value inside a serializable-free data class.
 */
package com.sysalor.component.bean

import com.sysalor.common.bean.MaterialLoadSealed

data class AppImagesBean(
    var materialLoadSealed: MaterialLoadSealed
)
