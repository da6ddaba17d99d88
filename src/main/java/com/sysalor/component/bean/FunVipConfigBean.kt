package com.sysalor.component.bean

import com.sysalor.component.bean.FunBean.Companion.PAYMENT_FREE
import com.sysalor.component.bean.FunBean.Companion.PAYMENT_REWARDED
import com.sysalor.component.bean.FunBean.Companion.PAYMENT_VIP
import com.sysalor.component.bean.FunBean.Companion.PAYMENT_VIP_AFTER_REWARDED
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * @Description 接口FunVip配置
 */
data class FunVipConfigBean(
    var removeobject: FunBean = FunBean(payment_method = PAYMENT_VIP_AFTER_REWARDED),
    var blurphoto: FunBean = FunBean(payment_method = PAYMENT_FREE),
    @SerializedName(value = "hdphoto", alternate = ["HDphoto"]) var hdphoto: FunBean = FunBean(payment_method = PAYMENT_VIP),
    var replacebackground: FunBean = FunBean(payment_method = PAYMENT_REWARDED),
    var ptu: FunBean = FunBean(payment_method = PAYMENT_REWARDED),
    var clonepicture: FunBean = FunBean(payment_method = PAYMENT_FREE),
    var blemishremove: FunBean = FunBean(payment_method = PAYMENT_FREE),
    @SerializedName(value = "hsl", alternate = ["HSL"]) var hsl: FunBean = FunBean(payment_method = PAYMENT_REWARDED)

) : Serializable
