/*
 * Records a sticker file path with its use count and add time.
 */
package com.sysalor.editor.bean.db

import java.io.Serializable

class RecentStickerBean: Serializable {
    var useCount = 0

    var filePath: String = ""

    var addTime: Long? = 0

}
