/*
 * Gathers the integer codes that name a clicked place for statistics as compile-time constants in
 * a single object, grouped by screen between section markers and labelled in Chinese. Every value
 * is a plain Int of at least 10000, most of them five digits and a few six-digit ones beginning
 * with 101. Being const, each value is copied into the code that uses it when that code is
 * compiled, so the using code carries the number, not the name, at runtime.
 */
package com.sysalor.common.constans

/**
 * 定义需要统计的点击位置点位
 *
 *
 * 10000开始为点击位置
 */
object ClickPos {
    /*----------------------底部tab page 开始----------------------*/
    /**
     * 我的作品
     */
    const val CLICK_POS_WORKS: Int = 10003

    /**
     * CLICK_POS_EDIT takes 10002 while CLICK_POS_WORKS above takes 10003, so entries are not
     * declared in numeric order, here or anywhere else in the object.
     */
    const val CLICK_POS_EDIT: Int = 10002

    /**
     * 设置
     */
    const val CLICK_POS_SETTINGS: Int = 10013
    /*----------------------底部tab page 结束----------------------*/

    /*----------------------编辑界面入口 开始----------------------*/
    /**
     * 编辑界面-调色
     */
    const val CLICK_POS_EDIT_TEMPLATE: Int = 10006

    /**
     * 编辑界面-融图
     */
    const val CLICK_POS_EDIT_FUSION: Int = 10007

    /**
     * 编辑界面-贴图
     */
    const val CLICK_POS_EDIT_STICKER: Int = 10008

    /**
     * 编辑界面-素材中心
     */
    const val CLICK_POS_MATERIAL_CENTER: Int = 10009

    /**
     * 编辑界面-AI抠图
     */
    const val CLICK_POS_AI_ART: Int = 10041

    /**
     * 编辑界面-换背景
     */
    const val CLICK_POS_REPLACE_BACKGROUND: Int = 10042
    /**
     * 编辑界面-画笔
     */
    const val CLICK_POS_EDIT_MOSAIC: Int = 10010

    /**
     * 编辑界面-文字
     */
    const val CLICK_POS_EDIT_TEXT: Int = 10011

    /**
     * 编辑界面-裁剪
     */
    const val CLICK_POS_EDIT_CROP: Int = 10012

    /**
     * 编辑界面-修复画笔
     */
    const val CLICK_POS_REMOVE_BRUSH: Int = 10005

    /**
     * 素材中心
     */
    const val CLICK_POS_RP_BG_MATERIAL: Int = 10093

    /**
     * 编辑界面-滤镜
     */
    const val CLICK_POS_FILTER: Int = 10004

    //编辑界面--主题
    const val CLICK_POS_EDITOR_THEME: Int = 101136
    /*----------------------编辑界面入口 结束----------------------*/

    /*----------------------首页相关 开始----------------------*/
    /**
     * 首页-负一屏-使用
     */
    const val CLICK_POS_QUICK_ART: Int = 10026

    /**
     * 首页-搜索-使用
     */
    const val CLICK_POS_HOME_RECOMMEND: Int = 10016

    /**
     * 首页-个人中心-订阅中心
     */
    const val CLICK_POS_HOME_VIP_ICON: Int = 10043

    /**
     * 首页-负一屏广告弹窗的取消按钮
     */
    const val CLICK_POS_AD_DIALOG: Int = 10058
    /*----------------------首页相关 结束----------------------*/

    /**
     * 常用背景栏目-点击
     */
    const val CLICK_POS_CLIPBOARD: Int = 10089

    /**
     * 常用背景栏目-底框点击
     */
    const val CLICK_POS_CLIPBOARD_FRAME: Int = 10091

    /**
     * 常用背景栏目-添加背景
     */
    const val CLICK_POS_CLIPBOARD_BG: Int = 10090

    /**
     * Before adding an entry, search the whole object for its number, since neighbouring lines do
     * not show which values are taken: 10092 here sits beside 10090, 10091 and 10097.
     */
    const val CLICK_POS_RP_BG_ADD: Int = 10092
    /**
     * 抠图背景栏目-点击
     */
    const val CLICK_POS_RP_BG: Int = 10097

    /**
     * 一键抠图 - 换背景 素材 使用
     */
    const val CLICK_POS_CUTOUT_REPLACE_BG: Int = 10054
    /**
     * With the lines below, this block uses 10094, 10096 and 10098 to 10102 in no set order, while
     * 10095 is declared further down beside the other save entries.
     */
    const val CLICK_POS_CUTOUT_RP_BG: Int = 10098
    /**
     * From here on many entries leave out the type; Kotlin infers Int from the literal, so they
     * behave exactly like the entries declared as Int.
     */
    const val CLICK_POS_STICKER_POSITION = 10096
    const val CLICK_POS_RP_BG_STICKER = 10101
    const val CLICK_POS_CUTOUT_RP_BG_STICKER = 10102
    const val CLICK_POS_RP_BG_SEARCH = 10094
    const val CLICK_POS_RP_BG_MAIN_REMOVE_WATERMARK = 10114
    const val CLICK_POS_CUTOUT_RP_BG_MATERIAL = 10099
    const val CLICK_POS_CUTOUT_RP_BG_SEARCH = 10100
    /**
     * 10130 is the highest five-digit value in the object, and the six-digit entries start at
     * 101131.
     */
    const val CLICK_POS_RP_BG_EDIT_PHOTO = 10130

    /**
     * 10127 to 10129 form a consecutive run for these three EXPORT entries, while
     * CLICK_POS_EDITOR_EXPORT further down uses 10055.
     */
    const val CLICK_POS_EXPORT_CONFIRM = 10127
    const val CLICK_POS_EXPORT_OPEN = 10128
    const val CLICK_POS_EXPORT_CLOSE = 10129


    /**
     * 编辑界面-滤镜-滤镜商店
     */
    const val CLICK_POS_FILTER_SHOP: Int = 10070

    /**
     * 编辑界面-AI抠图-换背景-字体
     */
    const val CLICK_POS_FONT_SHOP: Int = 10053

    /**
     * 编辑界面-AI抠图-常用背景-差值查找
     */
    const val CLICK_POS_CUTOUT_REPLACE_ONLINE_SEARCH: Int = 10057

    /**
     *  编辑界面-AI抠图-保存图片
     */
    const val CLICK_POS_CUTOUT_IMAGE_SAVE: Int = 10059

    /**
     * 编辑界面-AI抠图-保存贴图
     */
    const val CLICK_POS_CUTOUT_STICKER_SAVE: Int = 10095

    /**
     * 编辑页面抠图拆分模块
     */
    const val CLICK_POS_STICKER_SHOP: Int = 10052

    /**
     * 编辑界面-保存
     */
    const val CLICK_POS_EDITOR_EXPORT: Int = 10055

    /**
     * 编辑界面--保存无水印
     */
    const val CLICK_POS_CLIPBOARD_EXPORT_REMOVE_WATERMARK: Int = 10113
    /**
     * 10110 to 10113 are spread over four declarations around here, in the order 10113, 10111,
     * 10110, 10112.
     */
    const val CLICK_POS_EDITOR_EXPORT_REMOVE_WATERMARK: Int = 10111

    /**
     * 编辑界面--无水印
     */
    const val CLICK_POS_EDITOR_MAIN_REMOVE_WATERMARK: Int = 10110

    const val CLICK_POS_CLIPBOARD_MAIN_REMOVE_WATERMARK: Int = 10112
    /**
     * No entry in the object uses 10115, the only gap between 10110 and 10116.
     */
    const val CLICK_POS_CUTOUT_RP_BG_REMOVE_WATERMARK = 10116
    const val CLICK_POS_EDITOR = 10048
    const val CLICK_POS_EDITOR_CUTOUT: Int = 10051
    const val CLICK_POS_EDITOR_FONT = 10049
    const val CLICK_POS_EDITOR_STICKER = 10050
    /**
     * 10117 to 10126 run unbroken, one step at a time, across this and the next nine declarations.
     */
    const val CLICK_POS_EDITOR_TEMPLATE_TEXT = 10117
    const val CLICK_POS_EDITOR_GRAFFITI = 10118
    const val CLICK_POS_EDITOR_MOSAIC = 10119
    const val CLICK_POS_EDITOR_FACE_HAIR = 10120
    const val CLICK_POS_EDITOR_FACE_BEAUTY = 10121
    const val CLICK_POS_EDITOR_COLLECT_TEMPLATE_TEXT = 10122
    const val CLICK_POS_PS = 10123
    const val CLICK_POS_REMOVE_OBJECT = 10124
    const val CLICK_POS_BLEMISH_REMOVAL = 10125
    const val CLICK_POS_CLONE_STAMP = 10126
    /**
     * 10103 to 10105 keep the same name order as 10124 to 10126 above: remove object, blemish
     * removal, clone stamp.
     */
    const val CLICK_POS_EDITOR_REMOVE_OBJECT: Int = 10103
    const val CLICK_POS_EDITOR_BLEMISH_REMOVAL: Int = 10104
    const val CLICK_POS_EDITOR_CLONE_STAMP: Int = 10105

    //曝光
    const val CLICK_POS_EDITOR_DOUBLE_EXP: Int = 10066


    const val CLICK_POS_EDITOR_CLIPBOARD: Int = 10067
    /**
     * CLICK_POS_EDITOR_FILTER at 10061 is distinct from CLICK_POS_FILTER at 10004 and
     * CLICK_POS_FILTER_SHOP at 10070, so each records a separate position.
     */
    const val CLICK_POS_EDITOR_FILTER: Int = 10061
    const val CLICK_POS_EDITOR_PHOTO_FRAME: Int = 10078
    const val CLICK_POS_EDITOR_ATMOSPHERE: Int = 10080

    /**
     * 编辑界面-AI抠图-换背景-常用背景
     */
    const val CLICK_POS_EDITOR_CUTOUT_MATERIAL: Int = 10062

    /**
     * 编辑界面-AI抠图-换背景-常用背景-漫画
     */
    const val CLICK_POS_CARTOON: Int = 10037

    /**
     * 编辑界面-AI抠图-常用背景-粉笔画
     */
    const val CLICK_POS_CHALK_DRAW: Int = 10036

    /**
     * 编辑界面-AI抠图-常用背景-对比度
     */
    const val CLICK_POS_CONTRAST: Int = 10035

    /**
     * 编辑界面-AI抠图-常用背景-笔触
     */
    const val CLICK_POS_PENCIL: Int = 10034

    /**
     * 编辑界面-AI抠图-常用背景-拯救背光
     */
    const val CLICK_POS_RESCUE_BACKLIGHT: Int = 10033

    /**
     * 编辑界面-AI抠图-常用背景-简单肖像
     */
    const val CLICK_POS_SIMPLE_COLOR: Int = 10032

    /**
     * 编辑界面-AI抠图-常用背景-星空头像
     */
    const val CLICK_POS_STARRY_AVATAR: Int = 10031

    /**
     * 编辑界面-AI抠图-常用背景-彩色简笔画
     */
    const val CLICK_POS_COLOR_SKETCH: Int = 10030

    /**
     * 编辑界面-AI抠图-常用背景-素描2
     */
    const val CLICK_POS_PAPER_EFFECT: Int = 10029

    /**
     * 编辑界面-AI抠图-常用背景-换天空
     */
    const val CLICK_POS_REPLACE_SKY: Int = 10028

    /**
     * Spiral filter
     */
    const val CLICK_POS_SPIRAL: Int = 10040

    /**
     * 编辑界面-AI抠图-常用背景-Sketch
     */
    const val CLICK_POS_SKETCH: Int = 10039

    /**
     * 编辑界面-AI抠图-常用背景-偏色
     */
    const val CLICK_POS_BIAS_COLOR: Int = 10038

    /**
     * 首页-编辑界面-首页商品点击量
     */
    const val CLICK_POS_NEXT_DAY_SALE: Int = 10044

    /**
     * 编辑界面 - AI抠图常用背景 -双重曝光
     */
    const val CLICK_POS_DOUBLE_EXPOSURE: Int = 10045

    /**
     * 首页常用工具 - 圆珠笔
     */
    const val CLICK_POS_QUICK_BALLPOINT_PEN: Int = 10046

    /**
     * 首页常用工具 - 魔法放大镜
     */
    const val CLICK_POS_QUICK_MAGNIFIER: Int = 10056

    /**
     * 左上角vip按钮 - 首页编辑界面
     */
    const val CLICK_POS_MANAGER_SUBSCRIPTION = 101140

    /**
     * 首页工具 - 一键美化
     */
    const val CLICK_POS_ENHANCE_EXPORT = 101135

    /**
     * 首页工具 - 智能抠图
     */
    const val CLICK_POS_ENHANCE_IMAGE = 101134

    /**
     * 首页常用工具 -拟韩系风格
     */
    const val CLICK_POS_QUICK_ART_CYBERPUNK: Int = 10079

    /**
     * 编辑界面 - AI抠图常用背景 - 艺术照
     */
    const val CLICK_POS_ART_FILTER: Int = 10047
    /**
     * CLICK_POS_ART_FILTER is 10047, but its STYLE and PHOTO_FRAME entries take 10063 and 10064,
     * so related names do not imply adjacent numbers.
     */
    const val CLICK_POS_ART_FILTER_STYLE: Int = 10063
    const val CLICK_POS_ART_FILTER_PHOTO_FRAME: Int = 10064

    /**
     * 编辑界面-AI抠图-调整
     */
    const val CLICK_POS_EDITOR_ADJUST_HSL: Int = 10060

    /**
     * 编辑界面 - AI抠图常用背景编辑 - 相框栏目 - 添加
     */
    const val CLICK_POS_EDITOR_ADD: Int = 10065

    /**
     * 编辑界面 - AI抠图常用背景栏目编辑 - 安卓背景栏目
     */
    const val CLICK_POS_EDITOR_BG: Int = 10067

    /**
     * 编辑界面 -移除广告
     */
    const val CLICK_POS_REMOVE_AD: Int = 101138

    /**
     * 101139 sits between 101138 above and 101137 below; the six-digit values span 101131 to
     * 101140, with 101132 and 101133 unused.
     */
    const val CLICK_POS_REMOVE: Int = 101139

    const val CLICK_POS_REMOVE_THEME: Int = 101137
    /**
     * 编辑界面 - 背景模糊
     */
    const val CLICK_POS_BLUR: Int = 101131

    /**
     * 10017 follows CLICK_POS_HOME_RECOMMEND at 10016, which is declared in the home section
     * rather than here.
     */
    const val CLICK_POS_ALSO_LIKE: Int = 10017

    const val CLICK_POS_EDIT_TEXTURE: Int = 10012

    /**
     * 拟韩系风格保存与分享
     */
    const val CLICK_POS_SHARE: Int = 10081

    /**
     * 相框编辑（新功能）
     */
    const val CLICK_POS_PHOTO_MASK: Int = 10082
    /**
     * 10108 and 10109 extend CLICK_POS_PHOTO_MASK, which itself is 10082.
     */
    const val CLICK_POS_PHOTO_MASK_PATTERN: Int = 10108
    const val CLICK_POS_PHOTO_MASK_SHAPE: Int = 10109

}
