package com.sysalor.material.util

/**
 * 素材分类，categoryid 为接口与数据库中的分类 id（category_id）。
 * Font is 13 (see MaterialDbMigrations.MIGRATION_2_3, which keeps only import_font in category 13).
 */
enum class MaterialCategory(val categoryid: Int) {
    Background(1),
    Sticker(2),
    Frame(3),
    Filter(4),
    Graffiti(5),
    SMALL_BACKGROUND(6),
    BIG_BACKGROUND(7),
    HDBackground(8),
    HD_BACKGROUND(9),
    B3D_BACKGROUND(10),
    ATMOSPHERE(11),
    SMART_ATMOSPHERE(12),
    Font(13),
    LABEL_TEXT_TEMPLATE(14),
    INDIVIDUALITY_TEXT_TEMPLATE(15),
    COLORFUL_FRAME(16),
    TEMPLATE_FRAME(17),
    SHAPE(18),
    PHOTO_MASK(19),
    Fusion(20),
    SKY_IMAGE(21),
    SKY_TEMPLATE_MATERIAL(22),
    Tutorial_Video(23);

    /**
     * The enum name, for callers that read it as getName().
     */
    fun getName(): String = name
}
