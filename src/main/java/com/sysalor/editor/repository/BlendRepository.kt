/*
 * A lazily created singleton that supplies the seven blend-mode choices. Each choice is assembled
 * from three parallel arrays: a preview image, a title string and a PorterDuff mode, all read at
 * the same index. Both getBlendModes overloads mark the first entry LEFT and the last entry RIGHT
 * for corner styling. The overload that takes bitmaps first scales the background and foreground
 * by content type. It then renders a blended preview bitmap for every mode through FusionUtil.
 */
package com.sysalor.editor.repository

import android.graphics.Bitmap
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.util.BitmapUtil
import com.sysalor.editor.R
import com.sysalor.editor.bean.BlendBean
import com.sysalor.editor.view.fusion.util.FusionUtil

class BlendRepository {

    companion object {
        /**
         * These type values choose the scaling sizes in the bitmap overload of getBlendModes. Any
         * other value keeps the bitmaps at full size.
         */
        const val TYPE_TEXT = 0
        const val TYPE_STICKER = 1
        const val TYPE_IMAGE = 2
        @get:JvmName("instanceValue")
        private var instance: BlendRepository? = null
            get() {
                if (null == field) {
                    synchronized(this) {
                        if (null == field) {
                            field = BlendRepository()
                        }
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance(): BlendRepository {
            return instance!!
        }
    }

    private val previewResIds = intArrayOf(
        R.mipmap.e_img_normal,
        R.mipmap.e_img_screen,
        R.mipmap.e_img_mutiply,
        R.mipmap.e_img_darken,
        R.mipmap.e_img_light,
        R.mipmap.e_img_overly,
        R.mipmap.e_img_add
    )

    private val titleResIds = intArrayOf(
        R.string.e_blend_mode_normal,
        R.string.e_blend_mode_screen,
        R.string.e_blend_mode_multiply,
        R.string.e_blend_mode_dark,
        R.string.e_blend_mode_light,
        R.string.e_blend_mode_overlay,
        R.string.e_blend_mode_add
    )

    /**
     * Index 0 is null and pairs with the "normal" title and preview. The list must be as long as
     * previewResIds, because it is read by that array's index.
     */
    private val xfermodes = listOf(
        null,
        android.graphics.PorterDuff.Mode.SCREEN,
        android.graphics.PorterDuff.Mode.MULTIPLY,
        android.graphics.PorterDuff.Mode.DARKEN,
        android.graphics.PorterDuff.Mode.LIGHTEN,
        android.graphics.PorterDuff.Mode.OVERLAY,
        android.graphics.PorterDuff.Mode.ADD
    )

    /**
     * Corner rule for seven entries: index 0 is LEFT, index 6 is RIGHT and indices 1 to 5 stay
     * NONE. With a single entry, the RIGHT check runs second and wins.
     */
    fun getBlendModes(): MutableList<BlendBean> {
        val blendBeans = mutableListOf<BlendBean>()
        previewResIds.forEachIndexed { index, i ->
            BlendBean().let {
                it.select = false
                it.cornerType = CornerType.NONE
                it.preview = i
                it.xfermode = xfermodes[index]
                it.title = titleResIds[index]
                if (index == 0) {
                    it.cornerType = CornerType.LEFT
                }
                if (index == previewResIds.size - 1) {
                    it.cornerType = CornerType.RIGHT
                }
                blendBeans.add(it)
            }
        }
        return blendBeans
    }

    /**
     * Text and image types scale both bitmaps to 200x200. Stickers shrink only the foreground to
     * 50x50, over a 200x200 background. One preview is rendered per mode, so each call creates
     * seven blended bitmaps from the same scaled pair.
     */
    fun getBlendModes(bg: Bitmap, fg: Bitmap, type: Int): MutableList<BlendBean> {
        val newBg: Bitmap
        val newFg: Bitmap
        when (type) {
            TYPE_TEXT -> {
                newBg = BitmapUtil.scaleBitmap(bg, 200, 200)
                newFg = BitmapUtil.scaleBitmap(fg, 200, 200)
            }
            TYPE_STICKER -> {
                newBg = BitmapUtil.scaleBitmap(bg, 200, 200)
                newFg = BitmapUtil.scaleBitmap(fg, 50, 50)
            }
            TYPE_IMAGE -> {
                newBg = BitmapUtil.scaleBitmap(bg, 200, 200)
                newFg = BitmapUtil.scaleBitmap(fg, 200, 200)
            }
            else -> {
                // An unknown type uses the caller's bitmaps unchanged, so all seven previews are
                // rendered at full size.
                newBg = bg
                newFg = fg
            }
        }
        val blendBeans = mutableListOf<BlendBean>()
        previewResIds.forEachIndexed { index, i ->
            BlendBean().let {
                it.select = false
                it.cornerType = CornerType.NONE
                it.preview = i
                it.xfermode = xfermodes[index]
                it.title = titleResIds[index]
                if (index == 0) {
                    it.cornerType = CornerType.LEFT
                }
                if (index == previewResIds.size - 1) {
                    it.cornerType = CornerType.RIGHT
                }
                // The entry's own xfermode is passed to FusionUtil, including null for the normal
                // mode.
                it.preBitmap = FusionUtil.createBlendBitmap(newBg, newFg, it.xfermode)
                blendBeans.add(it)
            }
        }
        return blendBeans
    }
}
