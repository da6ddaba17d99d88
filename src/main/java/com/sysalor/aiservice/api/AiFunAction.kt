package com.sysalor.aiservice.api

/**
 * The AI functions the server offers. ENERGY_* run on the module's own AI server, VOLC_* through the volcano
 * engine endpoints; the name is what requests and logs carry.
 */
enum class AiFunAction {
    ENERGY_ENHANCE,
    ENERGY_REMOVE_OBJECT,
    ENERGY_CARTOON,
    ENERGY_CHANGE_AGE,
    ENERGY_CHANGE_COLOR,
    ENERGY_GENERAL_SEGMENT,
    ENERGY_DYNAMIC_FACE,
    ENERGY_REPLACE_SKY,
    VOLC_CONVERT_PHOTO,
    VOLC_EMOTICON_EDIT,
    VOLC_ENHANCE_PHOTO,
    VOLC_GENERAL_SEGMENT,
    VOLC_IMAGE_FLOW,
    VOLC_OVER_RESOLUTION,
    VOLC_SKY_SEGMENT,
    VOLC_JP_CARTOON
}
