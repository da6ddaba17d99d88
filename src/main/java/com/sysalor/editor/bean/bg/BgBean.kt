package com.sysalor.editor.bean.bg

import com.chad.library.adapter.base.entity.MultiItemEntity
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.editor.bean.material.MaterialPackageBean

/**
 * One tile of the background lists. itemType picks the provider: 2/7 gallery, 3 material image,
 * 5/6 online image (5 is also the colour-picker tile).
 */
class BgBean(
    /** 背景图（原图）加载 */
    path: MaterialLoadSealed? = null,

    /** 缩略图加载，没有时用原图 */
    var thumbLoadSealed: MaterialLoadSealed? = null,

    /** VIP素材 */
    var isVipMaterial: Boolean = false,

    var cornerType: CornerType = CornerType.NONE,

    override var itemType: Int = 3,

    var materialPackageBean: MaterialPackageBean? = null,

    /** 原图尺寸 */
    var width: Int = 0,
    var height: Int = 0,

    /** 素材已经存在 */
    var isExists: Boolean = false,

    /** 图标在深色下反色显示 */
    var isInverseShow: Boolean = false,

    var title: String? = null,
    var isSelect: Boolean = false,

    /** 下载中 */
    var isDownloading: Boolean = false,

    /** 下载进度 0..100 */
    var progress: Int = 0
) : MultiItemEntity {

    /** 背景图（原图）加载；下载完成后换成本地文件 */
    var materialLoadSealed: MaterialLoadSealed? = path

    /**
     * The icon shown in the list: the thumbnail when there is one, else the background itself.
     */
    val iconMaterialLoadSealed: MaterialLoadSealed?
        get() = thumbLoadSealed ?: materialLoadSealed
}
