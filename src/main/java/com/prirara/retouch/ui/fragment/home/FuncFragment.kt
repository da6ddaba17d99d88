/*
 * Shows the home list of editing functions and a featured remove card; a tap asks for storage
 * permission, opens a gallery picker, and sends the picked image to the editor screen that matches
 * the chosen function. funcType is the shared state: a tap sets it before the picker opens, and
 * the picker result reads it to pick the branch. funcType and imageUri are saved and restored with
 * the instance state, so a result that arrives after recreation still routes correctly. The cutout
 * branch returns through onActivityResult with request code 9009, which pairs the cutout with
 * imageUri to open background replacement. An ad broadcast receiver also reopens the picker when
 * an ad closes, and it is unregistered in onDestroyView.
 */
package com.prirara.retouch.ui.fragment.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import app.activity.contract.GalleryContract
import com.bumptech.glide.Glide
import com.bumptech.glide.integration.webp.decoder.WebpDrawable
import com.bumptech.glide.integration.webp.decoder.WebpDrawableTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.R as CommonR
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ClickUtil
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.editor.ReplaceBgOptions
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.prirara.retouch.adapter.func.FuncAdapter
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.bean.permission.PermissionExplainBean
import com.prirara.retouch.ui.base.BaseFragment
import com.prirara.retouch.ui.dialog.AppSettingsDialog
import com.prirara.retouch.ui.dialog.RequestPermissionDialog
import com.prirara.retouch.ui.dialog.NoOpGrantedCallback
import com.prirara.retouch.ui.dialog.NoOpGalleryCallback
import com.prirara.retouch.viewmodels.home.HomeFuncViewModel
import com.touchretouch.remove.photoretouch.retouch.R
import kotlinx.android.synthetic.main.fragment_home_func.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FuncFragment : BaseFragment() {

    /**
     * Scoped to the host activity, so every fragment of that activity that asks for
     * HomeFuncViewModel gets this same instance.
     */
    private val viewModel by activityViewModels<HomeFuncViewModel>()

    /**
     * Function chosen by the last tap; 0 means none. Only 1 to 8 have a branch in the picker
     * callback, so any other value makes a picked image do nothing.
     */
    private var funcType = 0
    var adapter: FuncAdapter? = null
    /**
     * Last picked image, kept so the cutout result in onActivityResult can pass the original
     * picture along with the cutout.
     */
    var imageUri: Uri? = null
    private var adReceiver: AdBroadcastReceiver? = null

    /**
     * Registered as a property initializer, because activity result launchers must be registered
     * before the fragment is created. A null result, such as a cancelled pick, is ignored.
     */
    private val galleryLauncher =
        registerForActivityResult(GalleryContract()) {
            if (null != it) {
                imageUri = it
                // The branch depends on funcType as it stands when the result arrives, not when
                // the picker was opened.
                lifecycleScope.launch(Dispatchers.IO) {
                    when (funcType) {
                        // Cases 1, 3 and 5 all open the same brush screen and differ only in the
                        // int passed: 1, 3 and 2 respectively.
                        1 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_remove)
                                EditorServiceWrap.startRemoveBrushActivity(act, it, 1)
                            }
                        }
                        2 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_rp_bg)
                            }
                            // Unlike the other branches, this launch does not need the activity;
                            // only the analytics call is skipped when it is null. Starting the
                            // cutout for a result from this fragment sends its result to
                            // onActivityResult below.
                            EditorServiceWrap.startCutoutActivityForResult(
                                fragment = this@FuncFragment,
                                it,
                                cutoutOptions = CutoutOptions(
                                    externalPublicDirectory = "DCIM/RetouchLeap/Materials/"
                                ),
                                requestCode = 9009
                            )
                        }
                        3 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_clone)
                                EditorServiceWrap.startRemoveBrushActivity(act, it, 3)
                            }
                        }
                        4 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_paste)
                                EditorServiceWrap.startPsActivity(act, it)
                            }
                        }
                        5 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_blemish)
                                EditorServiceWrap.startRemoveBrushActivity(act, it, 2)
                            }
                        }
                        6 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_editor)
                                EditorServiceWrap.startEditor(act, it)
                            }
                        }
                        7 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_blur)
                                EditorServiceWrap.starBlurActivity(act, it)
                            }
                        }
                        8 -> {
                            activity?.let { act ->
                                analysis(act, CommonR.string.anal_select_fun_enhance)
                                EditorServiceWrap.startEnhanceActivity(act, it)
                            }
                        }
                    }
                }
            }
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a recreated fragment has a bundle; if the key is missing, the default keeps the
        // current funcType of 0.
        savedInstanceState?.let {
            funcType = it.getInt("func_type", funcType)
            imageUri = it.getParcelable("image_uri")
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("func_type", funcType)
        outState.putParcelable("image_uri", imageUri)
    }

    override fun getLayoutId() = R.layout.fragment_home_func

    override fun initView(rootView: View) {
        // Runs in a coroutine because initFunList suspends. The adapter starts with no data and is
        // filled once the list loads, and the ad listener is registered only after that load
        // returns.
        lifecycleScope.launch {
            initVideoView()
            adapter = FuncAdapter(null)
            rv_fun_list.adapter = adapter
            adapter?.setOnItemClickListener { _, _, position ->
                if (!ClickUtil.isFastDoubleClick()) {
                    // A missing item or type falls back to 0, which matches no picker branch, so
                    // the picker would open but the pick would be ignored.
                    funcType = adapter?.getItem(position)?.type ?: 0
                    // Only the granted callback is given; galleryAction keeps its no-op default.
                    requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                        galleryLauncher.launch(
                            GalleryOptions(
                                showEnterDetailIcon = true
                            )
                        )
                    })
                }
            }
            initFunList()
            initAdListener()
        }
    }

    private suspend fun initFunList() {
        val funcList = viewModel.getFuncLists()
        adapter?.setNewInstance(funcList)
    }

    private fun initAdListener() {
        // Kept in a field so onDestroyView can unregister this exact receiver.
        adReceiver = AdBroadcastReceiver.register(requireActivity(), "fun_fragment_ad")
        adReceiver?.configureListener {
            onAdClose {
                // When an ad closes, the next ad for the same slot is preloaded and the picker is
                // reopened for the funcType already set.
                lifecycleScope.launch { AdManager.getInstance().preloadAd("Mainfunction_ad") }
                galleryLauncher.launch(
                    GalleryOptions(showEnterDetailIcon = true)
                )
            }
        }
    }

    /**
     * Left empty; all loading happens in initView.
     */
    override fun loadData() {
    }

    @SuppressLint("CheckResult")
    private fun initVideoView() {
        // The config is read on the IO dispatcher and the views are updated on Main. The views use
        // safe calls, because the view can be gone by the time the fetch returns.
        lifecycleScope.launch(Dispatchers.Main) {
            val funVipConfig = withContext(Dispatchers.IO) {
                AdServiceWrap.getFunVipConfig()
            }
            // Example: payment_method 2 shows the video icon and the free unlock text, and 4 hides
            // the card. Any value not listed leaves the card as the layout defines it.
            when (funVipConfig.removeobject.payment_method) {
                // vip
                1, 3 -> {
                    cl_fun_type?.isVisible = true

                    iv_type_flag?.setImageResource(R.drawable.ic_type_vip)
                    tv_type_des?.text = getString(CommonR.string.unlock_tips_vip)
                }
                // ad
                2 -> {
                    cl_fun_type?.isVisible = true

                    iv_type_flag?.setImageResource(R.drawable.ic_type_video)
                    tv_type_des?.text = getString(CommonR.string.vip_lib_unlock_for_free)
                }
                // free
                4 -> {
                    cl_fun_type?.isVisible = false
                }
            }
        }

        // The transformation is registered for WebpDrawable, so animated WebP frames are
        // center-cropped as well as static images.
        Glide.with(this)
            .load(R.drawable.pic_remove_show)
            .optionalTransform(
                WebpDrawable::class.java,
                WebpDrawableTransformation(CenterCrop())
            ).into(iv_video_preview)

        cv_remove.setOnClickListener {
            if (!ClickUtil.isFastDoubleClick()) {
                // The featured card always selects function 1, the same remove path as the list
                // item with type 1.
                funcType = 1
                requestPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                    galleryLauncher.launch(
                        GalleryOptions(
                            showEnterDetailIcon = true
                        )
                    )
                })
            }
        }
    }

    private fun requestPermission(
        permission: String,
        granted: () -> Unit = NoOpGrantedCallback(),
        galleryAction: () -> Unit = NoOpGalleryCallback()
    ) {
        // Nothing happens without an attached activity. requestPermissions gets three callbacks,
        // and any disposable it returns is tracked in disposables.
        activity?.let {
            // callbacks: granted, explain why the permission is needed, send to app settings
            requestPermissions(
                it,
                permission, {
                    granted()
                }, {
                    // Only CAMERA and WRITE_EXTERNAL_STORAGE have an explanation; for any other
                    // permission this callback shows nothing.
                    var permissionExplainBean: PermissionExplainBean? = null
                    when (permission) {
                        Manifest.permission.CAMERA -> permissionExplainBean = PermissionExplainBean(
                            Manifest.permission.CAMERA,
                            R.drawable.ic_camera_permission,
                            CommonR.string.a099,
                            CommonR.string.share_continue
                        )
                        Manifest.permission.WRITE_EXTERNAL_STORAGE -> permissionExplainBean =
                            PermissionExplainBean(
                                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                R.drawable.ic_permission_album,
                                CommonR.string.a098,
                                CommonR.string.share_continue
                            )
                    }
                    if (permissionExplainBean != null) {
                        val bundle = Bundle()
                        // The dialog gets the same granted and galleryAction callbacks, so
                        // continuing from it can resume the same flow. It is tagged with the
                        // permission string.
                        val requestPermissionDialog = RequestPermissionDialog(granted, galleryAction)
                       bundle.putSerializable("permission_explain_bean",permissionExplainBean)
                        requestPermissionDialog.arguments = bundle
                        requestPermissionDialog.show(parentFragmentManager, permission)
                    }
                }, {
                    activity?.let { act ->
                        var contentText = ""
                        // For a permission other than these two, the settings dialog is shown with
                        // empty text.
                        when (permission) {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE -> contentText =
                                act.getString(CommonR.string.a138)
                            Manifest.permission.CAMERA -> contentText = act.getString(CommonR.string.a109)
                        }
                        val appSettingsDialog = AppSettingsDialog.newInstance(contentText)
                        appSettingsDialog.confirmListener = View.OnClickListener {
                            // Uses the dialog's own activity and request code 2000 to open this
                            // app's system settings page.
                            appSettingsDialog.activity?.let { settingsActivity -> openAppSettings(settingsActivity, 2000) }
                        }
                        appSettingsDialog.show(parentFragmentManager, "")
                    }
                }
            )?.let {
                // If disposables is null, the request is not tracked.
                disposables?.add(it)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the cutout result is handled. For example, RESULT_OK with code 9009 and a non-null
        // data URI opens background replacement with that cutout URI plus imageUri; imageUri
        // itself may still be null there.
        if (resultCode == Activity.RESULT_OK && requestCode == 9009) {
            if (null != data) {
                val uri = data.data
                if (null != uri) {
                    activity?.let {
                        EditorServiceWrap.startAddBgActivity(it, uri, imageUri, replaceBgOptions = ReplaceBgOptions(true))
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // The receiver is unregistered before super, and the field is cleared so a later call does
        // not unregister it twice.
        adReceiver?.let {
            activity?.unregisterReceiver(it)
            adReceiver = null
        }
        super.onDestroyView()
    }
}
