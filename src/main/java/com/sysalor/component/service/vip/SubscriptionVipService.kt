package com.sysalor.component.service.vip

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.Fragment

import com.sysalor.component.launcher.BaseActivityResultLauncher

/**
 * 订阅vip服务
 */
interface SubscriptionVipService {
    /**
     * 调用主界面项目页订阅vip
     */
    fun mainSubVipLauncher(
        activityResultCaller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>

    /**
     * 调用VIP挽留界面订阅vip
     */
    fun promotionSubVipLauncher(
        activityResultCaller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>

    /**
     * 调用宣传界面项目页订阅vip
     */
    fun propagandaSubVipLauncher(
        activityResultCaller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>

    /**
     * 调用移动广告项目页订阅vip
     */
    fun removeAdSubVipLauncher(
        activityResultCaller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>

    /**
     * 打开vip弹弹窗页(从某个页面打开)
     */
    fun toVipActivity(
        activity: Activity,
        from: Int,
        requestCode: Int,
    )

    /**
     * 打开vip弹弹窗页(从某个页面打开)
     */
    fun toVipActivityForResult(
        fragment: Fragment,
        from: Int,
        requestCode: Int
    )

    /**
     * 打开VIP挽留界面
     */
    fun toVipPromotionActivity(activity: Activity, from: Int, requestCode: Int)

    /**
     * 打开VIP挽留界面
     */
    fun toVipPromotionActivityForResult(fragment: Fragment, from: Int, requestCode: Int)

    /**
     * 监听VIP状态变化，并更新vip状态
     */
    fun updateVipInfo(): io.reactivex.disposables.Disposable
}
