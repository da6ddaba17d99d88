/*
 * Extension helpers that classify material packages and materials by adLock code and category,
 * decide whether a material is currently free, and parse JSON strings with Gson.
 */
package com.sysalor.material.util

import android.text.TextUtils
import com.sysalor.material.bean.db.MaterialDbBean
import com.sysalor.material.bean.db.MaterialPackageBean
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

fun MaterialPackageBean.is3DBackground(): Boolean {
    return adLock == 8 || adLock == 9 || categoryId == MaterialCategory.B3D_BACKGROUND.categoryid
}

fun MaterialPackageBean.isVipMaterial(): Boolean {
    return adLock == 9 ||
            adLock == 4 ||
            adLock == 1 ||
            adLock == 2
}

fun MaterialDbBean.isVipMaterial(): Boolean {
    return adLock == 9 ||
            adLock == 4 ||
            adLock == 1 ||
            adLock == 2
}

/**
 * An empty freePeriodDate means not free. Otherwise the material is free if the date is "-1", if
 * it is a millisecond time still in the future, or if the material is not VIP.
 */
fun MaterialDbBean.materialIsFree(): Boolean {
    return if (TextUtils.isEmpty(freePeriodDate)) {
        false
    } else {
        "-1" == freePeriodDate || System.currentTimeMillis() < freePeriodDate?.toLong()!! || !isVipMaterial()
    }
}

inline fun <reified R: Class<Any>> String.toGson(block: R): R {
    return Gson().fromJson(this, object : TypeToken<R>() {}.type)
}
