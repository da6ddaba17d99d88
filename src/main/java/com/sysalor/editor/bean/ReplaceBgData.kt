/*
 * Bundles the background bitmap, an optional cut-out foreground and the material flags used for
 * one background replacement.
 */
package com.sysalor.editor.bean

import android.graphics.Bitmap
import java.io.Serializable

/**
 * Only fgBitmap may be null. The first four fields have no defaults and must be supplied.
 */
data class ReplaceBgData(
    var bgBitmap: Bitmap,                       //背景图
    var fgBitmap: Bitmap?,                      //抠图前景
    var isVipMaterial: Boolean,                 //是否是VIP素材
    var useFusion: Boolean,                     //是否使用融合
    var themeId: String = "",                   //素材ID
    var pic: String = "",                       //素材图片
    var adLockType: Int = 0,                    //素材锁类型
) : Serializable
