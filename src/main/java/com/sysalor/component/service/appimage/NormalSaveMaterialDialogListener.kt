/*
 * Adapts SaveMaterialsDialogListener to optional lambdas: each override forwards to the matching
 * nullable property and does nothing while that property is unset. Each property also has a
 * same-named one-argument setter function. A caller handed this object, such as through
 * showSaveMaterialsDialog's configuring lambda, can therefore register handlers with
 * trailing-lambda calls like saveSuccessListener { uri -> }. Setting a handler again replaces the
 * previous one.
 */
package com.sysalor.component.service.appimage

import android.net.Uri

/**
 * saveSuccessListener 分享保存成功的回调，只有在保存成功的情况下才会回调
 * clickLeftBtnListener 左边按钮点击回调
 * clickRightBtnListener 去下载另一个APP按钮点击回调
 * closeDialogListener 关闭按钮/完成 的回调
 * cancelDialogListener 取消按钮的回调
 */
class NormalSaveMaterialDialogListener : SaveMaterialsDialogListener {
    //分享保存成功的回调，只有在保存成功的情况下才会回调
    var saveSuccessListener: ((Uri) -> Unit)? = null

    //  左边按钮点击回调
    var clickLeftBtnListener: (() -> Unit)? = null

    // 去下载另一个APP按钮点击回调
    var clickRightBtnListener: (() -> Unit)? = null

    //关闭按钮/完成 的回调
    var closeDialogListener: (() -> Unit)? = null

    //取消按钮的回调
    var cancelDialogListener: (() -> Unit)? = null

    override fun saveSuccessListener(uri: Uri) {
        this.saveSuccessListener?.invoke(uri)
    }

    override fun clickLeftBtnListener() {
        this.clickLeftBtnListener?.invoke()
    }

    override fun clickRightBtnListener() {
        this.clickRightBtnListener?.invoke()
    }

    override fun closeDialogListener() {
        this.closeDialogListener?.invoke()
    }

    override fun cancelDialogListener() {
        this.cancelDialogListener?.invoke()
    }

    /**
     * Overloads the override by parameter type: passing a lambda stores the handler, while passing
     * a Uri fires it.
     */
    fun saveSuccessListener(saveSuccessListener: (Uri) -> Unit) {
        this.saveSuccessListener = saveSuccessListener
    }

    fun clickLeftBtnListener(clickLeftBtnListener: () -> Unit) {
        this.clickLeftBtnListener = clickLeftBtnListener
    }

    fun clickRightBtnListener(clickRightBtnListener: () -> Unit) {
        this.clickRightBtnListener = clickRightBtnListener
    }

    fun closeDialogListener(closeDialogListener: () -> Unit) {
        this.closeDialogListener = closeDialogListener
    }

    fun cancelDialogListener(cancelDialogListener: () -> Unit) {
        this.cancelDialogListener = cancelDialogListener
    }
}
