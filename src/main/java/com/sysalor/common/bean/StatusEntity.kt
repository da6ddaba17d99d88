package com.sysalor.common.bean

import com.sysalor.editor.interfaces.CornerType

/** A list item that can be selected and whose corners are rounded as [cornerType] says. */
interface StatusEntity {
    var isSelect: Boolean
    var cornerType: CornerType
}
