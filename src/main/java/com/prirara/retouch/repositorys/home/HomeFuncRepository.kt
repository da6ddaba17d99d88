/*
 * Builds a list of editing features: a lazily created shared instance exposes getFuncList, which
 * on the IO dispatcher fetches the VIP config from AdServiceWrap and returns seven FuncBean
 * entries in a fixed order. Each entry pairs two localized strings from the application context
 * with three drawable ids, an integer and a payment method. Six payment methods come from the
 * fetched config, and the last is a literal.
 */
package com.prirara.retouch.repositorys.home

import app.func.FuncBean
import com.sysalor.common.R as CommonR
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.prirara.retouch.App
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Holds no state, so each call rebuilds the list from the config and locale current at that
 * moment.
 */
class HomeFuncRepository {
    companion object {
        /**
         * Built on first access by Kotlin's lazy delegate, whose default mode is synchronized, so
         * only one instance is created.
         */
        val instance: HomeFuncRepository by lazy {
            HomeFuncRepository()
        }
    }

    /**
     * A new mutable list is returned on every call, so a caller can reorder or remove entries
     * without affecting later calls.
     */
    suspend fun getFuncList(): MutableList<FuncBean> = withContext(Dispatchers.IO) {
        // Fetched once per call and shared by the six config-driven entries below.
        val bean = AdServiceWrap.getFunVipConfig()
        mutableListOf<FuncBean>().apply {
            // Insertion order is the returned order, and the integer argument is independent of
            // position: the entries carry 7, 8, 2, 4, 3, 5, 6 in list order.
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.p160),
                    App.getApp().getString(CommonR.string.p251),
                    R.drawable.ic_blur_blur,
                    R.drawable.ic_func_blur_photo,
                    R.drawable.ic_type_video,
                    7,
                    bean.blurphoto.payment_method
                )
            )
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.p221),
                    App.getApp().getString(CommonR.string.p250),
                    R.drawable.ic_blur_enhance,
                    R.drawable.ic_func_enhanced_clarity,
                    R.drawable.ic_type_video,
                    8,
                    bean.hdphoto.payment_method
                )
            )
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.a218),
                    App.getApp().getString(CommonR.string.p252),
                    R.drawable.ic_blur_bg,
                    R.drawable.ic_func_replace_background,
                    R.drawable.ic_type_video,
                    2,
                    bean.replacebackground.payment_method
                )
            )
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.a289),
                    App.getApp().getString(CommonR.string.p253),
                    R.drawable.ic_blur_ptu,
                    R.drawable.ic_func_paste_picture,
                    R.drawable.ic_type_video,
                    4,
                    bean.ptu.payment_method
                )
            )
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.a147),
                    App.getApp().getString(CommonR.string.p254),
                    R.drawable.ic_blur_clone,
                    R.drawable.ic_func_clone_picture,
                    R.drawable.ic_type_video,
                    3,
                    bean.clonepicture.payment_method
                )
            )
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.blemish_remover),
                    App.getApp().getString(CommonR.string.p255),
                    R.drawable.ic_blur_blemish,
                    R.drawable.ic_func_blemish_remove,
                    R.drawable.ic_type_video,
                    5,
                    bean.blemishremove.payment_method
                )
            )
            // Unlike the other entries, this payment method is the literal 4, so changes in the
            // fetched config never affect it.
            add(
                FuncBean(
                    App.getApp().getString(CommonR.string.a196),
                    App.getApp().getString(CommonR.string.p256),
                    R.drawable.ic_blur_editor,
                    R.drawable.ic_func_edit_pic,
                    R.drawable.ic_type_video,
                    6,
                    4
                )
            )
        }
    }
}
