/*
 * Shows a full-screen explanation built from a PermissionExplainBean found in the arguments, and
 * requests that permission when the confirm button is tapped. The click handler sets up three
 * outcomes: granted dismisses the dialog and runs onGranted, refused runs onRefused, and
 * refused-forever dismisses the dialog. If the permission is already held, the granted outcome
 * runs at once. Otherwise RxPermissions.ensureEach makes the request, and a ResultRouter wrapped
 * in FallbackResultConsumer receives the result.
 */
package com.prirara.retouch.ui.dialog

import android.os.Bundle
import android.view.Gravity
import android.view.View
import app.util.FallbackResultConsumer
import app.util.ResultRouter
import com.prirara.retouch.bean.permission.PermissionExplainBean
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.Observable
import kotlinx.android.synthetic.main.dialog_permission_request.*

class RequestPermissionDialog constructor(
    var onGranted: (() -> Unit)?,
    refused: (() -> Unit)?
) : BaseDialogFragment() {

    private var onRefused: (() -> Unit)? = refused

    private var permissionBean: com.prirara.retouch.bean.permission.PermissionExplainBean? = null

    override fun isFullScreen(): Boolean = true

    override fun getLayoutId(): Int = R.layout.dialog_permission_request

    override fun setupViews(root: View) {
        // With no arguments, or with no bean under "permission_explain_bean", the views keep their
        // layout defaults and no click handlers are set, so even the close button does nothing.
        val arguments = arguments ?: return
        val permissionExplainBean = arguments.getSerializable("permission_explain_bean") as PermissionExplainBean?
        this.permissionBean = permissionExplainBean
        permissionExplainBean ?: return

        img_icon.setImageResource(permissionExplainBean.iconResId)
        tv_title.setText(permissionExplainBean.title)
        btn_confirm.setText(permissionExplainBean.desc)
        btn_confirm.setOnClickListener {
            val permission = permissionExplainBean.permission
            // The lambda reads onGranted when it is invoked, so once onDestroyView clears
            // onGranted, this step does nothing.
            val granted: () -> Unit = RequestStorageGranted(this) { onGranted?.invoke() }
            val refused: () -> Unit = {
                RequestStorageRefused(NoOpRefusedCallback()).invoke()
                onRefused?.invoke()
            }
            val refusedForever: () -> Unit = RequestStorageRefusedForever { dismiss() }
            // Only ask for the permission when it has not been granted yet
            val disposable = if (RxPermissions(this).isGranted(permission)) {
                granted()
                null
            } else {
                // ensureEach emits one Permission result per requested permission, and
                // FallbackResultConsumer passes that result on to the router.
                val router = ResultRouter(granted, refused, refusedForever)
                val permissionRequester = RxPermissions(this)
                Observable.just(RxPermissions.TRIGGER)
                    .compose(permissionRequester.ensureEach<Any>(permission))
                    .subscribe(FallbackResultConsumer(router))
            }
            // Only the request path returns a subscription; it goes into the base class's
            // disposables when that set exists.
            if (disposable != null) {
                disposables?.add(disposable)
            }
        }
        btn_close.setOnClickListener { dismiss() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dialog?.window?.let {
            it.setGravity(Gravity.CENTER)
        }
    }

    override fun onDestroyView() {
        // Clearing both callbacks drops the dialog's references to the caller's lambdas, and any
        // outcome that fires afterwards skips them.
        onGranted = null
        onRefused = null
        super.onDestroyView()
    }
}
