/*
 * String keys for intent extras and stored preferences, kept in one object so writer and reader
 * use identical names.
 */
package com.sysalor.editor.api

object Keys {
    const val INTENT_IMAGE_URI: String = "intent_image_uri"

    const val INTENT_REMOVE_FUN_TYPE: String = "intent_remove_fun_type"

    /**
     * 自定义模板文字，保存数量
     */
    const val SP_CUSTOM_TEMPLATE_TEXT_SAVE_COUNT: String = "custom_template_text_save_count"
    /**
     * These three values are distinct, so entries stored under them never overwrite each other.
     */
    const val FIRST_USE_CLONE_STAMP: String = "first_use_clone_stamp"
    const val FIRST_USE_BLEMISH_REMOVAL: String = "first_use_blemish_removal"
    const val FIRST_USE_REMOVE_OBJECT: String = "first_use_remove_object"

    const val INTENT_CLICK_POSITION: String = "intent_click_position"
}
