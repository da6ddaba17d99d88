/*
 * Extension helpers that classify materials and packages by adLock and category id, and resolve a
 * color resource. The 3D and VIP rules are repeated for both bean types, so changing an adLock
 * value means editing both copies.
 */
package com.sysalor.editor.bean.material

import android.content.Context
import androidx.core.content.ContextCompat

import com.sysalor.editor.util.UrlUtil
import com.sysalor.material.util.MaterialCategory

fun MaterialDbBean.getPicName(): String {
    return UrlUtil.getUrlFileName(pic ?: "")
}


/**
 * True for the 3D background category, or for the plain Background category when adLock is 8 or 9;
 * adLock 9 in Background gives true.
 */
fun MaterialPackageBean.is3DBackground(): Boolean {
    val is3D = adLock == 8 || adLock == 9
    return categoryId == MaterialCategory.B3D_BACKGROUND.categoryid ||
            (categoryId == MaterialCategory.Background.categoryid && is3D)
}

/**
 * Same shape as the 3D check, using the HD category or adLock 3 or 4.
 */
fun MaterialPackageBean.isHDBackground(): Boolean {
    val isHD = adLock == 3 || adLock == 4
    return categoryId == MaterialCategory.HDBackground.categoryid ||
            (categoryId == MaterialCategory.Background.categoryid && isHD)
}

fun MaterialPackageBean.isVipMaterial(): Boolean {
    return adLock == 9 || adLock == 4 || adLock == 1 || adLock == 2
}

/**
 * Only adLock 1 calls showRewarded and 2 calls showVip; every other value, including 4 and 9 that
 * isVipMaterial counts, calls free.
 */
fun MaterialDbBean.showVipByAdLock(free: () -> Unit, showRewarded: () -> Unit, showVip: () -> Unit) {
    when (adLock) {
        1 -> showRewarded()
        2 -> showVip()
        else -> free()
    }
}

/**
 * Treats the Int as a color resource id and returns the resolved color.
 */
fun Int.toIntColor(context: Context): Int {
    return ContextCompat.getColor(context, this)
}

fun MaterialDbBean.isVipMaterial(): Boolean {
    return adLock == 9 || adLock == 4 || adLock == 1 || adLock == 2
}

fun MaterialDbBean.is3DBackground(): Boolean {
    val locked3D = adLock == 8 || adLock == 9
    return categoryId == MaterialCategory.B3D_BACKGROUND.categoryid ||
            (categoryId == MaterialCategory.Background.categoryid && locked3D)
}

fun MaterialDbBean.materialIsFree(): Boolean {
    return true
}
