/*
 * Null-safe facade over SubscriptionVipService: the implementation is loaded once, on first access
 * of service, and every method forwards its arguments unchanged. Launcher getters return null and
 * the methods that open screens do nothing when no implementation is found, so callers must handle
 * a null launcher. Only updateVipInfo substitutes a value, so its result stays non-null.
 */
package com.sysalor.component.service.vip.wrap

import android.app.Activity
import android.content.Intent

import androidx.activity.result.ActivityResultCaller
import androidx.fragment.app.Fragment

import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.AutoServiceUtil
import com.sysalor.component.service.vip.SubscriptionVipService

import io.reactivex.Observable

object SubscriptionVipServiceImplWrap {
    /**
     * Public, so callers may also use the implementation directly; Kotlin's lazy initializes it
     * once and synchronizes the first access.
     */
    val service: SubscriptionVipService? by lazy {
        AutoServiceUtil.load(SubscriptionVipService::class.java)
    }

    /**
     * 调用主界面项目页订阅vip
     * caller Activity/Fragment activity/fragment
     */
    fun mainSubVipLauncherByIntent(
        caller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>? {
        // Null here means no implementation was loaded, not a failed subscription.
        return service?.mainSubVipLauncher(caller)
    }

    /**
     * 调用VIP挽留界面订阅vip
     * caller Activity/Fragment activity/fragment
     */
    fun promotionSubVipLauncher(
        caller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>? {
        return service?.promotionSubVipLauncher(caller)
    }

    /**
     * 调用宣传界面项目页订阅vip
     * caller Activity/Fragment activity/fragment
     */
    fun propagandaSubVipLauncher(
        caller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>? {
        return service?.propagandaSubVipLauncher(caller)
    }

    /**
     * 调用移动广告项目页订阅vip
     * caller Activity/Fragment activity/fragment
     */
    fun removeAdSubVipLauncher(
        caller: ActivityResultCaller
    ): BaseActivityResultLauncher<Intent, Boolean>? {
        return service?.removeAdSubVipLauncher(caller)
    }

    /**
     * 打开vip弹弹窗
     * from 来自哪个页面
     * requestCode 请求码
     */
    fun toVipActivity(
        activity: Activity,
        from: Int,
        requestCode: Int,
    ) {
        // from and requestCode pass through unchanged; this wrapper gives them no meaning.
        service?.toVipActivity(activity, from, requestCode)
    }

    /**
     * 打开vip弹弹窗
     * from 来自哪个页面
     * requestCode 请求码
     */
    fun toVipActivityForResult(
        fragment: Fragment,
        from: Int,
        requestCode: Int
    ) {
        service?.toVipActivityForResult(fragment, from, requestCode)
    }

    /**
     * 打开VIP挽留界面
     * from 来自哪个页面
     */
    fun toVipPromotionActivity(activity: Activity, from: Int, requestCode: Int) {
        service?.toVipPromotionActivity(activity, from, requestCode)
    }

    /**
     * 打开VIP挽留界面
     * from 来自哪个页面
     */
    fun toVipPromotionActivityForResult(fragment: Fragment, from: Int, requestCode: Int) {
        service?.toVipPromotionActivityForResult(fragment, from, requestCode)
    }

    /**
     * 更新vip状态
     */
    fun updateVipInfo(): io.reactivex.disposables.Disposable {
        // Without an implementation, subscribing to an empty Observable completes at once and
        // yields a Disposable, so callers can always store or dispose the result.
        return service?.updateVipInfo() ?: Observable.empty<String>().subscribe()
    }
}
