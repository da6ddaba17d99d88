/*
 * Describes one sticker tab that stickerType marks as gallery, emoji or material, with isSelect
 * and cornerType coming from StatusEntity.
 */
package com.sysalor.editor.bean.sticker

import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.bean.StatusEntity

import java.io.Serializable

data class StickerTabBean(
    @Transient
    val tabIcon: MaterialLoadSealed?,
    var isVipTab: Boolean = false,
    var apiType: String = "",    // 接口类型
    override var isSelect: Boolean = false,
    @Transient
    override var cornerType: CornerType = CornerType.NONE,

    var themePackageDescription: String? = "",// 主题包的广告语
    var themePackageMainPic: String? = "",// 广告语的配图
    var localExists: Boolean = false, // 主题包是否在本地缓存
    var themeId: String = "",   // 主题包id
    var adLock: Int = 0,      // 是否广告解锁
    var stickerType: Int,      //tab-type

    ) : StatusEntity, Serializable {
    companion object {
        /**
         * Values for stickerType, which has no default and must be passed.
         */
        const val STICKER_TYPE_GALLERY = 1
        const val STICKER_TYPE_EMOJI = 2
        const val STICKER_TYPE_MATERIAL = 3
    }
}
