/*
 * Shows one sticker theme package in the editor's sticker panel, either as a grid of stickers that
 * are already stored locally or as a preview with a button for download or unlock. initView reads
 * the tab bean from the arguments, builds the view model and fetches the package. It then watches
 * the local copy of that package to choose between showMaterialList and showPreviewView. The
 * materialStatus LiveData sets the button label and decides what a tap does, which is to download,
 * show a rewarded ad or open the VIP screen. Ad and VIP results both go through unlockMaterial.
 * Download progress goes to the one shared downloadObserver, which is subscribed from
 * startDownload and again from onResume, and every disposable joins the base class's
 * compositeDisposable.
 */
package com.sysalor.editor.fragment.sticker.child

import android.app.Activity.RESULT_OK
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.davemorrissey.labs.subscaleview.ImageSource
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.analysisMaterial
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.DateUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.sticker.GalleryAdapter
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.isVipMaterial
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import com.sysalor.editor.bean.sticker.StickerTabBean
import com.sysalor.editor.fragment.sticker.BaseChildStickerFragment
import com.sysalor.editor.util.getColor
import com.sysalor.editor.viewmodel.sticker.StickerMaterialViewModel
import com.sysalor.editor.viewmodel.sticker.StickerMaterialViewModelFactory
import com.sysalor.material.util.download.MaterialDownloadManager
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.e_editor_sticker_child_material_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import timber.log.Timber
import java.io.File

class MaterialStickerFragment : BaseChildStickerFragment() {
    companion object {
        const val STICKER_TAB_BEAN = "sticker_tab_bean"

        /**
         * Passes the tab bean as a Serializable argument, which initView later reads under
         * STICKER_TAB_BEAN.
         */
        fun newInstance(stickerTabBean: StickerTabBean): MaterialStickerFragment {
            val fragment = MaterialStickerFragment()
            val bundle = Bundle()
            bundle.putSerializable(STICKER_TAB_BEAN, stickerTabBean)
            fragment.arguments = bundle
            return fragment
        }
    }
    /**
     * Request code for the VIP screen; onActivityResult acts only on results that carry this code.
     */
    private val vipRequestCode = 9880
    /**
     * Status codes held in materialStatus; the observer in initView and the button's click
     * listener both branch on them.
     */
    private val lockedState = 3
    private val downloadingState = 4

    private var viewModel: StickerMaterialViewModel? = null

    private var galleryAdapter: GalleryAdapter? = null

    private var tabBean: StickerTabBean? = null

    private var materialPackage: MaterialPackageBean? = null

    /**
     * Set once a rewarded ad pays out, and read by the VIP check in showPreviewView.
     */
    private var hasRewarded = false

    private var materialStatus = MutableLiveData<Int>()

    override fun getLayoutId() = R.layout.e_editor_sticker_child_material_fragment

    /**
     * Created in the field initializer, so it exists as soon as the fragment is constructed.
     */
    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun initView(rootView: View) {
        // The button starts enabled at 100% progress; startDownload resets it to 0% when a
        // download subscribes.
        text_progress_bar.isEnabled = true
        text_progress_bar.setProgress(100)

        // If the argument is absent the bean is null, no view model is built, and every
        // viewModel?. call below is skipped, so nothing is loaded.
        tabBean = arguments?.getSerializable(STICKER_TAB_BEAN) as StickerTabBean?
        tabBean?.let {
            viewModel = ViewModelProvider(
                viewModelStore,
                StickerMaterialViewModelFactory(it, requireActivity().application)
            )
                .get(StickerMaterialViewModel::class.java)
        }
        viewModel?.let {
            // Registered as a lifecycle observer so the view model receives this fragment's
            // lifecycle events.
            lifecycle.addObserver(it)
        }
        viewModel?.loadServiceMaterialData(tabBean?.apiType ?: "")
        viewModel?.let { model ->
            model.getMaterialByThemePackageId(tabBean?.apiType ?: "", tabBean?.themeId ?: "")
                ?.let {
                    // On success the package is saved to materialPackage first, because
                    // showPreviewView, the button handlers and onResume all read that field
                    // instead of this lambda's value.
                    val disposable = it.subscribe({
                        materialPackage = it

                        val tmpMaterialPackage = it

                        viewModel?.getLocalMaterialByThemeIdLiveData(tmpMaterialPackage.themeId)
                            ?.observe(viewLifecycleOwner, {
                                // This observer is tied to viewLifecycleOwner, so it fires again
                                // whenever the local material for this theme changes, and it can
                                // switch the view from preview to list.
                                if (null != it) {
                                    //素材已存在
                                    if (it.materialBeans?.get(0)?.materialIsFree() == true || BaseContext.instance.isVip()) {
                                        //免费有效期内
                                        Timber.d(
                                            "素材存在，免费, ${
                                                DateUtil.formatDate(
                                                    it.materialBeans?.get(0)?.freePeriodDate?.toLong()
                                                        ?: 0,
                                                    "yyyy-MM-dd HH:mm:ss"
                                                )
                                            }"
                                        )
                                        showMaterialList(it)
                                    } else {
                                        //过了免费有效期
                                        Timber.d("素材存在，但已过免费有效期")

                                        showPreviewView()
                                    }
                                } else {
                                    //素材不存在,显示预览
                                    Timber.d("素材不存在,显示预览")
                                    showPreviewView()
                                }
                            })
                    }, {
                        Timber.e(it)

                        // A failed fetch still shows the preview; materialPackage stays null in
                        // that case, so no image or status is set there.
                        showPreviewView()
                    })
                    compositeDisposable?.add(disposable)
                }
        }

        // Turns the status into the button label: downloadingState shows the download text without
        // an icon, and lockedState shows text that depends on adLock (1 with the icon, 2 without
        // it). Other adLock values leave the button unchanged.
        materialStatus.observe(viewLifecycleOwner, {
            when (it) {
                downloadingState -> {
                    //可下载
                    text_progress_bar.setText(getString(R.string.e_fp))
                    text_progress_bar.showIcon(false)
                }
                lockedState -> {
                    //付费锁定
                    when (materialPackage?.adLock) {
                        1 -> {
                            text_progress_bar.setText(getString(R.string.e_pj))
                            text_progress_bar.showIcon(true)
                        }
                        2 -> {
                            text_progress_bar.setText(getString(R.string.a134))
                            text_progress_bar.showIcon(false)
                        }
                    }
                }
            }
        })
    }

    private fun showMaterialList(materialPackageBean: MaterialPackageBean) {
        // The first material's titleBgColor string is passed to getColor with e_transparent as the
        // argument, and an empty string is used when it is null.
        val backgroundColor =
            (materialPackageBean.materialBeans?.get(0)?.titleBgColor ?: "").getColor(R.color.e_transparent)

        recycler_view?.setBackgroundColor(backgroundColor)
        cl_preview.visibility = View.GONE
        recycler_view?.also {
            ViewCompat.setNestedScrollingEnabled(it, true)
        }

        // The sticker items are built inside async and awaited within this coroutine; the adapter
        // and the layout manager are attached only after that.
        launch {
            val list = async {
                materialPackageBean.materialBeans?.map {
                    // Each item wraps the material's pic path as a file source and carries the
                    // package themeId, which the click handler uses for analytics.
                    StickerImageItemBean(
                        1,
                        materialLoadSealed = MaterialLoadSealed.FileMaterial(it.pic ?: ""),
                        themeId = materialPackageBean.themeId
                    )
                }
            }.await()?.toMutableList()

            galleryAdapter = GalleryAdapter(list)
            galleryAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    // Taps closer together than 400 ms under STICKER_CLICK_ID are ignored, so a
                    // double tap adds one sticker.
                    if (!ClickUtil.isFastDoubleClick(STICKER_CLICK_ID, 400L)) {
                        try {
                            //统计点击行为
                            analysisMaterial(
                                galleryAdapter?.getItem(position)?.themeId
                                    ?: "", 4
                            )
                            // The bitmap is requested at 300 by 300, and it is handed to
                            // addStickerListener only when BitmapUtil.isUseful accepts it.
                            val bitmap =
                                galleryAdapter?.getItem(position)?.materialLoadSealed?.getBitmap(
                                    requireContext(),
                                    300,
                                    300
                                )

                            if (BitmapUtil.isUseful(bitmap)) {
                                addStickerListener(bitmap!!)
                            }
                        } catch (e: Exception) {
                            Timber.e(e)
                        }
                    }
                }
            })

            // Four columns per row.
            recycler_view?.layoutManager = GridLayoutManager(requireContext(), 4)
            recycler_view?.adapter = galleryAdapter
        }

    }

    private fun showPreviewView() {
        cl_preview.visibility = View.VISIBLE
        recycler_view.visibility = View.GONE

        // Copied into a local val so the null check and the coroutine below both use the same
        // package, even if the field is reassigned.
        val tmpMaterialPackage = materialPackage
        Timber.d("素材贴纸showPreview${Thread.currentThread().name}")
        if (tmpMaterialPackage != null) {
            launch(Dispatchers.Main) {
                if (!ListUtil.isEmpty(tmpMaterialPackage.materialBeans)) {
                    // The preview is the first material's showIcon, downloaded as a file through
                    // Glide and shown in the scale image view by its absolute path.
                    Glide.with(requireActivity())
                        .asFile()
                        .load(tmpMaterialPackage.materialBeans?.get(0)?.showIcon)
                        .into(object : SimpleTarget<File>() {
                            override fun onResourceReady(
                                resource: File,
                                transition: Transition<in File>?
                            ) {
                                scale_image_view?.setImage(ImageSource.uri(resource.absolutePath))
                            }
                        })
                }
            }
            // Whichever way this check goes, the status becomes downloadingState, so the button
            // shows the download label.
            if (BaseContext.instance.isVip().not() && tmpMaterialPackage.isVipMaterial() && !hasRewarded) {
                //是付费素材,非vip
                materialStatus.value = downloadingState
            } else {
                materialStatus.value = downloadingState
            }
        }

        // The tap action is read from materialStatus at the moment of the tap: downloadingState
        // starts the download, and lockedState picks the rewarded ad for adLock 1 or the VIP
        // screen for adLock 2.
        text_progress_bar.setOnClickListener {
            when (materialStatus.value) {
                downloadingState -> startDownload()
                lockedState -> {
                    if (materialPackage?.adLock == 1) {
                        showRewardDialog()
                    } else if (materialPackage?.adLock == 2) {
                        toVip()
                    }
                }
            }
        }
    }

    private fun showRewardDialog() {
        analysisMaterial(materialPackage?.themeId ?: "", 1)
        AnalyticsMap.from(10050)
        // The callback unlocks when the result reports either VIP status or a granted reward; any
        // other result changes nothing.
        rewardedAdLauncher?.launch(
            input = AdServiceWrap.getMaterialRewardedAdInfoBean(10050)
        ) {
            if (it.isVip || it.hasRewarded) {
                hasRewarded = true
                materialStatus.value = downloadingState
                unlockMaterial()
            }
        }
    }

    private fun startDownload() {
        // Uses the package the view model holds for download. If that value is null, the tap does
        // nothing.
        viewModel?.downloadSourceMaterialPackageBean?.value?.let {
            // When the download subscribes, the button is disabled and reset to 0% until
            // downloadObserver finishes or fails.
            viewModel?.startDownload(it)?.doOnSubscribe {
                text_progress_bar?.isEnabled = false
                text_progress_bar?.setProgress(0)
                text_progress_bar?.setText("0%")
            }?.subscribe(downloadObserver)
        }
    }

    private fun toVip() {
        // The result comes back through onActivityResult under vipRequestCode.
        SubscriptionVipServiceImplWrap.toVipActivityForResult(
            this,
            10050,
            vipRequestCode
        )
    }

    //解锁
    private fun unlockMaterial() {
        launch {
            val tmpPack = materialPackage ?: return@launch
            // A null view model also counts as not downloaded, because the comparison is against
            // true.
            if (viewModel?.localMaterialIsExists(tmpPack!!.themeId) != true) {
                //未下载,下载素材
                startDownload()
            } else {
                //更新免费有效期
                viewModel?.updateMaterialFreeDate(tmpPack!!.themeId)

                showMaterialList(tmpPack!!)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Unlocks only when the VIP screen returned OK and the user is now VIP; a cancelled or
        // failed purchase leaves the preview as it was.
        if (resultCode == RESULT_OK && requestCode == vipRequestCode) {
            if (BaseContext.instance.isVip()) {
                unlockMaterial()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Re-subscribes downloadObserver to any running download task for this theme, so progress
        // shows again after the fragment resumes.
        materialPackage?.let {
            MaterialDownloadManager.getTaskByThemeId(it.themeId)?.subscribe(downloadObserver)
        }
    }

    /**
     * Shared by startDownload and onResume. Each emission is a percentage that moves the button's
     * bar and text, and the button stays disabled until the stream completes or fails.
     */
    private val downloadObserver = object : Observer<Int> {
        override fun onComplete() {
            Timber.d("下载完成")
            text_progress_bar?.isEnabled = true
        }

        override fun onError(e: Throwable) {
            Timber.d("贴纸下载异常:${e.message}")
            text_progress_bar?.isEnabled = true
        }

        override fun onNext(t: Int) {
            Timber.d("贴纸下载:$t%")

            text_progress_bar?.showIcon(false)
            text_progress_bar?.isEnabled = false
            text_progress_bar?.setProgress(t)
            text_progress_bar?.setText("$t%")
        }

        override fun onSubscribe(d: Disposable) {
            // Each subscription is added to the base class's compositeDisposable.
            compositeDisposable?.add(d)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
