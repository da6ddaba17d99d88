/*
 * Holds a single process-wide table from numeric analytics event ids to readable descriptions,
 * filled from string resources when the object is first used. The init block writes every entry
 * into eventNames through resToString, and from() is the read path that turns an id into its
 * description. Lookups go straight to the shared public map, so any code that changes eventNames
 * also changes what from() returns for every caller.
 */
package com.sysalor.common.analytics

import com.sysalor.common.R
import com.sysalor.common.extensions.resToString

/**
 * @Description:记录的事件对应的描述(ID -> String)
 *
 */
object AnalyticsMap {
    /**
     * Exposed to Java as a plain static field, and it is a var holding a mutable HashMap, so
     * callers can add entries or swap the whole map; from() always reads whichever map is assigned
     * at the time. Several ids can carry the same text, e.g. 10005 and 10124 both resolve
     * anal_remove, so a description cannot be turned back into one unique id.
     */
    @JvmField
    var eventNames: HashMap<Int, String> = HashMap()

    /**
     * Runs once, on the first access to AnalyticsMap, so each description is resolved then and
     * stored as a plain String; later changes to what resToString would return are not reflected
     * unless the map is rebuilt. The puts run top to bottom and a HashMap keeps only the last
     * value per key, so when an id is written twice the later line decides its text.
     */
    init {
        eventNames[10036] =
            R.string.anal_chalk_drawing_contrast.resToString()
        eventNames[10031] = R.string.anal_starry_avatar.resToString()
        eventNames[10032] =
            R.string.anal_simple_color_contrast.resToString()
        eventNames[10035] = R.string.anal_radical_contrast.resToString()

        eventNames[10028] =
            R.string.anal_replace_sky.resToString()

        eventNames[10037] =
            R.string.anal_cartoon_contrast.resToString()

        eventNames[10038] =
            R.string.anal_bias_color_contrast.resToString()

        eventNames[10033] =
            R.string.anal_rescue_backlight_photo.resToString()

        eventNames[10039] =
            R.string.anal_sketch_effects.resToString()

        eventNames[10034] =
            R.string.anal_pencil_effect.resToString()

        eventNames[10029] =
            R.string.anal_paper_contrast.resToString()

        eventNames[10030] =
            R.string.anal_color_sketch_contrast.resToString()

        eventNames[10040] =
            R.string.anal_simple_spiral_contrast.resToString()

        eventNames[10046] =
            R.string.anal_ballpoint_effects.resToString()
        eventNames[10045] =
            R.string.anal_simple_double_exposure_contrast.resToString()

        eventNames[10056] =
            R.string.anal_magnifier_effects.resToString()

        eventNames[10002] =
            R.string.anal_graffiti_edit.resToString()
        eventNames[10003] =
            R.string.anal_works.resToString()
        eventNames[10041] =
            R.string.anal_photo_lab.resToString()
        eventNames[10005] =
            R.string.anal_remove.resToString()
        eventNames[10043] =
            R.string.anal_home_vip_icon.resToString()
        eventNames[10044] =
            R.string.anal_next_day_sale.resToString()
        eventNames[10013] =
            R.string.anal_setting.resToString()

        eventNames[10004] =
            R.string.anal_edit_tool_filter.resToString()
        eventNames[10008] =
            R.string.anal_edit_tool_sticker.resToString()
        eventNames[10006] =
            R.string.anal_edit_tool_template.resToString()
        eventNames[10011] =
            R.string.anal_text_editor_1.resToString()
        eventNames[10012] =
            R.string.anal_edit_tool_texture.resToString()
        eventNames[10012] =
            R.string.anal_edit_tool_clip.resToString()

        eventNames[10010] =
            R.string.anal_mosaic.resToString()

        eventNames[10058] =
            R.string.anal_ad_dialog.resToString()

        eventNames[10047] =
            R.string.anal_art_filter.resToString()

        eventNames[10048] =
            R.string.anal_com_editor.resToString()
        eventNames[10049] =
            R.string.anal_com_editor_font.resToString()
        eventNames[10050] =
            R.string.anal_com_editor_sticker.resToString()
        eventNames[10051] =
            R.string.anal_com_editor_cutout.resToString()
        eventNames[10052] =
            R.string.anal_sticker_shop.resToString()
        eventNames[10053] =
            R.string.anal_font_shop.resToString()
        eventNames[10054] =
            R.string.anal_cutout_replace_bg.resToString()
        eventNames[10055] =
            R.string.anal_com_editor_export.resToString()

        eventNames[10057] =
            R.string.anal_cutout_replace_bg_online_search.resToString()

        eventNames[10060] =
            R.string.anal_adjust_hsl.resToString()

        eventNames[10070] =
            R.string.anal_filter_material_shop.resToString()
        eventNames[10061] =
            R.string.anal_com_editor_filter.resToString()
        eventNames[10062] =
            R.string.anal_cutout_material.resToString()

        eventNames[10063] =
            R.string.anal_art_filter_style.resToString()
        eventNames[10064] =
            R.string.anal_art_filter_photo_frame.resToString()

        eventNames[10065] =
            R.string.anal_editor_add.resToString()
        eventNames[10067] =
            R.string.anal_editor_clipboard.resToString()
        eventNames[10066] =
            R.string.anal_editor_double_exp.resToString()
        eventNames[10067] =
            R.string.anal_editor_bg.resToString()
        eventNames[10078] =
            R.string.anal_editor_photo_frame.resToString()

        eventNames[10080] =
            R.string.anal_atmosphere.resToString()
        eventNames[10081] =
            R.string.anal_share.resToString()
        eventNames[10082] =
            R.string.anal_photo_mask1.resToString()
        eventNames[10079] =
            R.string.anal_cyberpunk_tone.resToString()

        // Ids in the 10123 to 10130 range; 10124 reuses the description given to 10005, and 10097
        // below reuses the one given to 10042.
        eventNames[10123] =
            R.string.anal_paste.resToString()
        eventNames[10124] =
            R.string.anal_remove.resToString()
        eventNames[10125] =
            R.string.anal_blemish.resToString()
        eventNames[10126] =
            R.string.anal_clone.resToString()
        eventNames[10042] =
            R.string.anal_rp_bg.resToString()
        eventNames[10127] =
            R.string.anal_export_1.resToString()

        eventNames[10128] =
            R.string.anal_export_page_start.resToString()
        eventNames[10129] =
            R.string.anal_export_close.resToString()

        eventNames[10097] =
            R.string.anal_rp_bg.resToString()
        eventNames[10130] =
            R.string.anal_rp_bg_edit_photo.resToString()

        // The ids from here on have six digits and are matched exactly like any other key, so a
        // lookup must pass the full value, such as 101134.
        eventNames[101131] =
            R.string.anal_blur_image.resToString()
        eventNames[101134] =
            R.string.anal_enhance.resToString()
        eventNames[101135] =
            R.string.anal_enhance_export.resToString()
        eventNames[101136] =
            R.string.anal_editor_theme.resToString()
        eventNames[101137] =
            R.string.anal_remove_theme.resToString()
        eventNames[101138] =
            R.string.anal_ads_tips.resToString()
        eventNames[101139] =
            R.string.anal_remove_1.resToString()
    }

    /**
     * Static for Java callers; an id with no entry yields an empty string instead of null, so the
     * result needs no null check, e.g. from(99999) returns an empty string.
     */
    @JvmStatic
    fun from(eventId: Int): String {
        return eventNames[eventId] ?: ""
    }
}
