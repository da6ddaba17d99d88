/*
 * Supplies the fixed list of six sticker editing functions (sticker, blend, deform, horizontal
 * flip, vertical flip and rotation), each given as a title string, an icon and a numeric id,
 * through a lazily created shared instance.
 */
package com.sysalor.editor.repository.sticker

import com.sysalor.editor.R
import com.sysalor.editor.bean.sticker.StickerFunBean

class StickerRepository {
    companion object {
        private var instance: StickerRepository? = null

        @JvmStatic
        fun getInstance(): StickerRepository =
            instance ?: synchronized(this) {
                instance ?: StickerRepository().also { instance = it }
            }
    }

    fun getFunList(): MutableList<StickerFunBean> {
        // A new list with ids 1 to 6 in list order is built on every call, so callers may change
        // its items without affecting later calls.
        return mutableListOf(
            StickerFunBean(
                R.string.e_sticker_sticker,
                R.drawable.e_ic_stickers,
                1,
                false
            ),
            StickerFunBean(R.string.e_sticker_blend, R.drawable.e_ic_text_blend, 2, false),
            StickerFunBean(R.string.e_deform, R.drawable.e_ic_text_convert, 3, false),
            StickerFunBean(
                R.string.e_flip_horizontal,
                R.drawable.e_crop_flip_horizontal,
                4,
                false
            ),
            StickerFunBean(
                R.string.e_flip_vertical,
                R.drawable.e_crop_flip_vertically,
                5,
                false
            ),
            StickerFunBean(R.string.e_rotation, R.drawable.e_crop_spin, 6, false)
        )
    }
}
