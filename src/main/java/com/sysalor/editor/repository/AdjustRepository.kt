/*
 * A lazily created singleton that supplies the list of adjustment tools and a row of eight colour
 * channels. getAdjustFunList suspends to read the remote VIP configuration before it builds the
 * tool list. getColorChannels builds its beans from channelColors, one bean per colour with the
 * first one selected. Both methods return new lists on each call.
 */
package com.sysalor.editor.repository

import android.graphics.Color
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.bean.AdjustFunBean
import com.sysalor.editor.bean.ColorChannelBean

class AdjustRepository {
    companion object {
        @get:JvmName("instanceValue")
        private var instance: AdjustRepository? = null
            get() {
                if (null == field) {
                    synchronized(this) {
                        if (null == field) {
                            field = AdjustRepository()
                        }
                    }
                }
                return field
            }

        @JvmStatic
        fun getInstance() = instance!!
    }

    /**
     * The eight hues run in order from red through orange, yellow, green, cyan, blue and magenta
     * to pink. Their positions become the 1-based channel indices in getColorChannels.
     */
    val channelColors = intArrayOf(
        Color.parseColor("#ff0000"),
        Color.parseColor("#ff8000"),
        Color.parseColor("#ffff00"),
        Color.parseColor("#00ff00"),
        Color.parseColor("#00ffff"),
        Color.parseColor("#0080ff"),
        Color.parseColor("#ff00ff"),
        Color.parseColor("#ff0080")
    )

    /**
     * Waits for AdServiceWrap.getFunVipConfig before anything is built. Only the e_a02 entry uses
     * the four-argument constructor, so only its VIP flag depends on the remote hsl setting. The
     * last argument is a running number from 1 to 19 in list order, not the string suffix; for
     * example, e_a10 gets 4.
     */
    suspend fun getAdjustFunList(): List<AdjustFunBean> {
        val adResult = AdServiceWrap.getFunVipConfig()

        val funBeans = mutableListOf(
            AdjustFunBean(R.string.e_a00, R.drawable.e_ic_adjust_auto, 1),
            AdjustFunBean(R.string.e_a01, R.drawable.e_ic_adjust_curve, 2),
            AdjustFunBean(R.string.e_a02, R.drawable.e_ic_adjust_hsl, adResult.hsl.isVipFun(), 3),
            AdjustFunBean(R.string.e_a10, R.drawable.e_ic_adjust_fade, 4),
            AdjustFunBean(R.string.e_a04, R.drawable.e_ic_adjust_exposure, 5),
            AdjustFunBean(R.string.e_a03, R.drawable.e_ic_adjust_brightness, 6),
            AdjustFunBean(R.string.e_a05, R.drawable.e_ic_adjust_contrast, 7),
            AdjustFunBean(R.string.e_a12, R.drawable.e_ic_adjust_highlight, 8),
            AdjustFunBean(R.string.e_a11, R.drawable.e_ic_adjust_shadow, 9),
            AdjustFunBean(R.string.e_a06, R.drawable.e_ic_adjust_warmth, 10),
            AdjustFunBean(R.string.e_a13, R.drawable.e_ic_adjust_tint, 11),
            AdjustFunBean(R.string.e_a14, R.drawable.e_ic_adjust_hue, 12),
            AdjustFunBean(R.string.e_a07, R.drawable.e_ic_adjust_vibrance, 13),
            AdjustFunBean(R.string.e_a08, R.drawable.e_ic_adjust_saturation, 14),
            AdjustFunBean(R.string.e_a15, R.drawable.e_ic_adjust_vignette, 15),
            AdjustFunBean(R.string.e_a16, R.drawable.e_ic_adjust_sharpen, 16),
            AdjustFunBean(R.string.e_a17, R.drawable.e_ic_adjust_grain, 17),
            AdjustFunBean(R.string.e_a09, R.drawable.e_ic_adjust_depth, 18),
            AdjustFunBean(R.string.e_a18, R.drawable.e_ic_adjust_structure, 19)
        )
        return funBeans
    }

    /**
     * Only index 0 starts selected. channelIndex is the position plus one, so red gets 1 and
     * #ff0080 gets 8.
     */
    fun getColorChannels(): MutableList<ColorChannelBean> {
        val colorChannelBeans = mutableListOf<ColorChannelBean>()
        channelColors.forEachIndexed { index, i ->
            ColorChannelBean().let {
                it.channelColor = i
                it.isSelect = index == 0
                it.channelIndex = index + 1
                colorChannelBeans.add(it)
            }
        }
        return colorChannelBeans
    }
}
