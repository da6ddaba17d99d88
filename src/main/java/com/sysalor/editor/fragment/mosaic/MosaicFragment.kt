/*
 * Runs the mosaic painting screen. It loads a source bitmap, builds an EditorView with a
 * background layer and a transparent graffiti layer, and shows a paged horizontal list of mosaic
 * materials. Picking a material passes through a VIP, free or rewarded-ad gate before the view
 * model turns it into a bitmap that becomes the graffiti layer's mosaic style. brushSize,
 * eraserSize, selectedPosition and page are shared between the seek bar, the bottom tabs, the list
 * callbacks and onActivityResult. initEditorView must run before any code that touches
 * graffitiLayer. Export writes the edited image to BitmapCache.outputBitmap.
 */
package com.sysalor.editor.fragment.mosaic

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.ActivityResultCallback
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.analytics.analysis
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.GraffitiLayer
import com.sysalor.editor.viewmodel.mosaic.MosaicViewModel
import com.sysalor.material.MaterialOptions
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import com.sysalor.editor.view.editor.layer.Layer

/**
 * Fragment for mosaic editing; initView does all of the setup, so loadData is left empty.
 */
class MosaicFragment : BaseFragment() {
    private var mosaicAdapter: ServiceMaterialAdapter? = null
    private var editorView: EditorView? = null
    private var graffitiLayer: GraffitiLayer?=null
    private var sourceBitmap:Bitmap? = null

    /**
     * When non-null, loadMaterials queries by its themeId instead of by page; it is reset to null
     * after a page-1 load succeeds or fails.
     */
    private var jumpData: EditorMaterialJumpData? = null
    /**
     * Adapter position of the last clicked item, reused when the mosaic tab is reopened and after
     * returning from the VIP screen.
     */
    private var selectedPosition = 0
    /**
     * Next page number to request; reset to 1 when materials change and raised only after a
     * non-empty paged result.
     */
    private var page = 1
    private val viewModel by viewModels<MosaicViewModel>()
    /**
     * Brush and eraser sizes are kept apart so that each mode gets its own last size back when the
     * user switches tabs.
     */
    private var  brushSize = 30F
    private var  eraserSize = 30F


    override fun getLayoutId() = R.layout.e_fragment_mosaic

    override fun initView(rootView: View) {
        try {
            // The cached input bitmap is preferred; only when it is absent is the intent's URI
            // decoded with its orientation corrected.
            sourceBitmap = BitmapCache.inputBitmap
            if (sourceBitmap == null) {
                val coverUri = ImageMediaStoreUtil.getIntentUri(activity?.intent)
                if (coverUri != null) {
                    sourceBitmap = BitmapUtil.decodeUriAndCorrectDirection(requireContext(), coverUri)
                }
            }
            if (!sourceBitmap.isUseful()) {
                activity?.finish()
            }

            // The editor must exist before the seek bar and bottom tabs are wired, because their
            // handlers write to graffitiLayer and call editorView.refresh.
            initTopView()
            initEditorView()

            // Sends slider progress to the eraser or the brush, depending on the graffiti layer's
            // current mode.
            requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                .setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                    override fun onProgressChanged(
                        seekBar: GreatSeekBar?,
                        progress: Int,
                        fromUser: Boolean
                    ) {
                        // 13 为橡皮擦模式
                        if (graffitiLayer?.mode == Layer.MODE_GRAFFITI_BRUSH_ERASER) {
                            eraserSize= progress.toFloat()
                            graffitiLayer?.eraserSize = progress.toFloat()
                        } else {
                            // Brush size has a floor of 10 and the eraser has none: progress 4
                            // gives a brush of 10F, progress 25 gives 25F.
                            brushSize = if (progress >= 10) {
                                progress.toFloat()
                            } else {
                                10F
                            }
                            graffitiLayer?.brushSize = brushSize
                        }
                        // Redraws the editor so the new size takes effect at once.
                        editorView?.refresh()
                    }

                    override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                    }

                    override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                    }
                })
            // The starting slider value of 30 matches the default brushSize and eraserSize.
            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress=30f

            initBottomView()
            initMosaicList()

            // Preloads the rewarded ad in the fragment's lifecycle scope so it can be ready if a
            // locked material is tapped.
            lifecycleScope.launch {
                AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
            }
        } catch (e: Throwable) {
            Timber.e(e)
            activity?.finish()
        }
    }

    /**
     * Created during property initialization, so the launcher exists from the moment the fragment
     * is constructed.
     */
    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    /**
     * Optionally marks the item as selected in the list, records analytics, then applies the
     * mosaic effect. The analytics step falls back to the SMALL_BACKGROUND category id when the
     * package has none.
     */
    fun applyMaterial(needSelect: Boolean, it: MaterialDataItemBean, position: Int) {
        if (needSelect) {
            mosaicAdapter?.singleSelect(position,requireView().findViewById<RecyclerView>(R.id.rv_mosaic))
        }
        it.materialPackageBean?.let { packageBean ->
            addMaterialAnal(
                MaterialCategory.SMALL_BACKGROUND.name,
                packageBean.categoryId?.toInt() ?: MaterialCategory.SMALL_BACKGROUND.categoryid,
                packageBean.themeId
            )
        }
        //异步设置Bitmap给到GraffitiLayer
        mosaicEffect(it)
    }

    /**
     * Builds the mosaic bitmap in a coroutine and installs it as the graffiti layer's style.
     * resType 1 maps to style 0, and any other or missing resType maps to style 1. For example, a
     * bean with resType 2 gives setMosaicStyle(bmp, 1). When the view model returns null, no style
     * is set.
     */
    private fun mosaicEffect(materialDataItemBean: MaterialDataItemBean) {
        launch {
            val bitmap = viewModel.getMosaicBitmap(materialDataItemBean)
            // Reapplies the stored brush size, because the eraser tab may have been active before
            // this call.
            graffitiLayer?.brushSize = brushSize
            materialDataItemBean.materialPackageBean?.materialBeans?.get(0)?.resType?.let { type ->
                if (type == 1) {
                    bitmap?.let { bmp ->
                        graffitiLayer?.setMosaicStyle(
                            bmp,
                            0
                        )
                    }
                } else {
                    bitmap?.let { bmp ->
                        graffitiLayer?.setMosaicStyle(
                            bmp,
                            1
                        )
                    }
                }
            } ?: run {
                bitmap?.let { bmp ->
                    graffitiLayer?.setMosaicStyle(bmp, 1)
                }
            }

            // The slider is updated on the main thread so that it shows the brush size restored
            // above.
            withContext(Dispatchers.Main) {
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = this@MosaicFragment.brushSize
            }
        }
    }


    /**
     * 素材点击事件，是否需要选中，是否free以及是否已购买
     */
    fun clickMosaicMaterialAdapterItem(materialDataItemBean: MaterialDataItemBean?, position: Int) {
        // Only downloaded packages react to a click; other items fall through with no effect. An
        // item that is already selected is also ignored, so the same material is not applied
        // twice.
        materialDataItemBean?.let {
            if (it.materialPackageBean?.isDownload == true) {
                val selected = it.materialPackageBean?.materialBeans?.get(0)?.isSelect
                if (selected == true) {
                    return@let
                }
                val bean = materialDataItemBean.materialPackageBean?.materialBeans?.get(0)
                val free: Boolean? = bean?.materialIsFree()
                // VIP users and free materials apply at once. Everything else goes to
                // showVipByAdLock, which picks the free, rewarded or VIP path through the three
                // callbacks.
                if (BaseContext.instance.isVip || free == true) {
                    applyMaterial(true,materialDataItemBean,position)
                } else {
                    bean?.showVipByAdLock(free = {
                        applyMaterial(true,materialDataItemBean,position)
                    }, showRewarded = {
                        launchRewarded(materialDataItemBean,position)
                    }, showVip = {
                        toVip(materialDataItemBean, position)
                    })
                }
            }
        }

    }

    /**
     * Opens the subscription screen for a result; onActivityResult re-clicks the stored
     * selectedPosition if the user has become VIP.
     */
    private fun toVip(materialDataItemBean: MaterialDataItemBean, position: Int) {
        SubscriptionVipServiceImplWrap.toVipActivityForResult(
            this,
            10119,
            REQUEST_SUB_VIP
        )
    }

    /**
     * Shows a rewarded ad for the tapped material and applies it according to the returned flags.
     */
    private fun launchRewarded(it: MaterialDataItemBean, position: Int) {
        rewardedAdLauncher?.launch(
            AdServiceWrap.getMaterialRewardedAdInfoBean(10119),
            object : ActivityResultCallback<RewardedResultBean> {
                override fun onActivityResult(result: RewardedResultBean) {
                    if (result.isVip) {
                        applyMaterial(true,it,position)
                    }

                    if (result.hasRewarded) {
                        // The unlock is saved first and the list's free flags are updated next, so
                        // the adapter already shows the item as unlocked when applyMaterial
                        // selects it.
                        launch {
                            //保存是否解锁的状态
                            viewModel.updatePhotoFrameData(it)

                            //更新列表
                            viewModel.updateListMaterialDataFreeDate(
                                mosaicAdapter?.data,it
                            )

                            applyMaterial(true,it,position)
                        }
                    }
                }
            })
    }


    /**
     * Wires the two bottom tabs (mosaic and brush-eraser) and the material shop entry.
     */
    private fun initBottomView() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_mosaic).setOnClickListener {
            // Tapping the mosaic tab when it is already active does nothing.
            if (it.isSelected) {
                return@setOnClickListener
            }
            select(it)
            requireView().findViewById<ConstraintLayout>(R.id.cl_material)?.isVisible = true
            mosaicAdapter?.getItem(selectedPosition)?.let {
                // clickMosaicMaterialAdapterItem returns early for an item that is already
                // selected, so mosaicEffect is called directly to reinstall the style after eraser
                // mode.
                clickMosaicMaterialAdapterItem(it, selectedPosition)
                mosaicEffect(it)
                editorView?.refresh()
            }
        }
        // The eraser tab has no already-selected guard. Each tap resets the mode, restores
        // eraserSize and syncs the slider to it.
        requireView().findViewById<AppCompatImageView>(R.id.iv_brush_eraser).setOnClickListener {
            select(it)
            requireView().findViewById<ConstraintLayout>(R.id.cl_material)?.isVisible = false

            graffitiLayer?.mode = Layer.MODE_GRAFFITI_BRUSH_ERASER
            graffitiLayer?.eraserSize = eraserSize
            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = graffitiLayer?.eraserSize ?: 30f
            editorView?.refresh()
        }
        // At this point initMosaicList has not run yet and mosaicAdapter is null, so only the tab
        // selection and panel visibility take effect. The first material is applied later, by
        // initMosaicList.
        requireView().findViewById<AppCompatImageView>(R.id.iv_mosaic).performClick()

        requireView().findViewById<View>(R.id.cl_material_shop).setOnClickListener {
            // The material center opens only after the interstitial callback runs. Its result
            // comes back under REQUEST_MOSAIC_MATERIAL_SHOP.
            showInterstitial(adtag = "mosaic") {
                val intent = Intent()
                intent.setClass(requireContext(), MaterialCenterActivity::class.java)
                val materialOptions = MaterialOptions.create()
                    .setCategoryId(arrayListOf(MaterialCategory.SMALL_BACKGROUND.categoryid))
                    .setMaterialTypeApi("Masek_store_material")
                    .setTitle(getString(R.string.mosaic))
                    .setAnalPrefix(getString(R.string.anal_com_editor_mosaic_1))
                    .build()
                materialOptions.singleMaterialOpenDetail = false
                intent.putExtra("com.sysalor.material.material_options", materialOptions)
                startActivityForResult(intent, REQUEST_MOSAIC_MATERIAL_SHOP)
            }
        }
    }

    /**
     * Exclusive selection: every child of the bottom bar is selected exactly when it is the given
     * view.
     */
    private fun select(view: View) {
        requireView().findViewById<ConstraintLayout>(R.id.cl_bottom_bar)?.children?.forEach {
            it.isSelected = it == view
        }
    }

    private fun initEditorView() {
        // The same usability check as initView, so no editor is built over an unusable bitmap.
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
            return
        }
        val bgBitmap = sourceBitmap

        //生成editorView
        if (bgBitmap == null) return
        // The editor runs in graffiti mode with adsorption turned off.
        editorView = EditorView(requireContext(), bgBitmap)
        editorView?.isAdsorption = false
        editorView?.currFun = EditorView.Fun.GRAFFITI
        requireView().findViewById<FrameLayout>(R.id.fl_editor).addView(
            editorView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        //添加BackgroundLayer，添加GraffitiLayer
        editorView?.let { editorView ->
            val backgroundLayer = BackgroundLayer(editorView, bgBitmap).init()
            editorView.addLayer(backgroundLayer)

            // The graffiti canvas has the same size as the source, so strokes share its
            // coordinates. An ARGB_8888 bitmap starts fully transparent.
            val graffitiBitmap = Bitmap.createBitmap(
                bgBitmap.width,
                bgBitmap.height,
                Bitmap.Config.ARGB_8888
            )
            graffitiLayer =
                GraffitiLayer(
                    editorView,
                    graffitiBitmap
                ).init()
            editorView.addLayer(graffitiLayer!!)
        }
    }

    private fun initMosaicList() {
        // When local SMALL_BACKGROUND materials change, the list is rebuilt from the built-in
        // items, the view model's frame map is cleared, and page 1 is reloaded.
        MaterialLocalData.getInstance().observeMaterialChange(
            viewLifecycleOwner,
            arrayOf(MaterialCategory.SMALL_BACKGROUND), arrayOf(3, 1)
        ) {
            page = 1
            mosaicAdapter?.setNewInstance(viewModel.normalMosaicItems().toMutableList())
            viewModel.clearFrameMap()
            loadMaterials(page)
        }

        // The adapter starts with the view model's built-in items; paged items are appended after
        // them by loadMaterials.
        mosaicAdapter = ServiceMaterialAdapter(viewModel.normalMosaicItems().toMutableList(),R.dimen.x40 )
        mosaicAdapter?.loadMoreModule?.let {
            // Load-more requests the current value of page, which loadMaterials advances after
            // each non-empty result.
            it.setOnLoadMoreListener {
                loadMaterials(page)
            }
            it.isEnableLoadMore = true
            it.preLoadNumber = 5
            it.loadMoreView = HorizontalMaterialLoadMoreView()
        }
        requireView().findViewById<RecyclerView>(R.id.rv_mosaic).adapter = mosaicAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_mosaic).layoutManager =
            LinearLayoutManager(
                context,
                RecyclerView.HORIZONTAL, false
            )
        loadMaterials(page)

        // The position is stored before handling, so that reopening the tab and returning from VIP
        // act on this item.
        mosaicAdapter?.setOnItemClickListener { _, _, position ->
            selectedPosition = position
            val materialDataItemBean = mosaicAdapter?.getItem(position)
            clickMosaicMaterialAdapterItem(materialDataItemBean,position)
        }
        // Auto-applies the first item, but only if it passes the download and free/VIP checks.
        mosaicAdapter?.getItem(0)?.let {
            clickMosaicMaterialAdapterItem(it, 0)
        }
    }

    private fun initTopView() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener {
            context?.analysis(
                R.string.anal_editor,
                R.string.anal_mosaic,
                R.string.anal_save_click1
            )
            // Export needs storage permission; the denial callback is empty, so a refusal leaves
            // the screen unchanged.
            PermissionServiceWrap.requestPermission(
                requireActivity(),
                "android.permission.WRITE_EXTERNAL_STORAGE",
                {
                    // 开始导出保存
                    view?.findViewById<View>(R.id.view_loading)?.isVisible = true
                    // Saving runs on Dispatchers.Default and the UI branch on Main. The image
                    // travels through BitmapCache.outputBitmap, not the result intent.
                    launch(Dispatchers.Default) {
                        BitmapCache.outputBitmap = editorView?.save()
                        withContext(Dispatchers.Main) {
                            // When fromOtherApp is true, the image goes to the export service and
                            // the screen stays open. Otherwise the activity returns RESULT_OK and
                            // finishes.
                            if (fromOtherApp(requireActivity())) {
                                ExportServiceWrap.exportImage(
                                    requireActivity(),
                                    10119,
                                    BitmapCache.outputBitmap!!
                                )
                                view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                            }else{
                                activity?.setResult(Activity.RESULT_OK)
                                view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                                activity?.finish()
                            }
                        }
                    }
                },
                {})
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_tutorial).setOnClickListener {
            TutorialServiceWrap.showTutorial(parentFragmentManager, "TutorialsMosaic")
        }
    }


    /**
     * 加载素材
     * @param pageNum
     */
    fun loadMaterials(pageNum: Int) {
        //拿数据
        val observable = if (jumpData != null) {
            viewModel.getLocalMosaicByThemeIdObservable(jumpData!!.themeId)
        } else {
            viewModel.getLocalMosaicLists(pageNum)
        }
        val disposable = observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread()).subscribe(Consumer {
                // A null or empty result ends load-more. A non-empty one is appended, and page
                // advances only in paged mode. For example, page 1 with 12 items moves page to 2.
                if (it == null || it.isEmpty()) {
                    mosaicAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    mosaicAdapter?.data?.addAll(it)
                    mosaicAdapter?.notifyDataSetChanged()
                    mosaicAdapter?.loadMoreModule?.loadMoreComplete()
                    if (jumpData == null) {
                        page += 1
                    }
                }
                // jumpData is cleared only by a page-1 call, so a theme query affects only the
                // first load after it is set.
                if (pageNum == 1) {
                    jumpData = null
                }
                if (mosaicAdapter?.data != null) {
                    mosaicAdapter?.notifyDataSetChanged()
                }
            }, Consumer {
                mosaicAdapter?.loadMoreModule?.loadMoreFail()
                if (pageNum == 1) {
                    jumpData = null
                }
            })
        // The subscription is tracked in compositeDisposable together with the fragment's other Rx
        // work.
        compositeDisposable?.add(disposable)
    }


    /**
     * Logs a close event and finishes the activity without asking for confirmation.
     */
    override fun onBackPressed() {
        context?.analysis(R.string.anal_editor,R.string.anal_mosaic, R.string.anal_page_close)
        activity?.finish()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            REQUEST_MOSAIC_MATERIAL_SHOP -> {
                data?.apply {
                    val request = MaterialRequestData.result(this)
                    // A missing id or picture yields an empty string, so such a request can only
                    // match items whose own values are also empty.
                    val bgMaterialId = request?.materialDbBeanId ?: ""
                    val bgMaterialPicName = UrlUtil.getUrlFileName(request?.pic ?: "") ?: ""
                    val status = MaterialLocalData.getInstance().changeStatusLiveData.value
                    // A notify-type status means a full refresh is already signaled, so the chosen
                    // material is not located here.
                    if (status != null && status.isNotifyDataType()) {
                        //通知全量刷新，但是这里没必要处理
                        return
                    }

                    if (status == null || status.type == 4 || status.type == 2) {
                        //1.刷新数据
                        MaterialLocalData.getInstance().postNormalChange()
                        mosaicAdapter?.data?.let { list ->
                            var index = -1
                            // Finds the last item whose first bean matches both the material id
                            // and the picture file name; index stays -1 when there is no match.
                            list.forEachIndexed { i, it ->
                                if (bgMaterialId == it.materialPackageBean?.materialBeans?.get(
                                        0
                                    )?.id &&
                                    bgMaterialPicName == UrlUtil.getUrlFileName(
                                        it.materialPackageBean?.materialBeans?.get(
                                            0
                                        )?.pic ?: ""
                                    )
                                ) {
                                    index = i
                                }
                            }
                            val topIndex = index
                            // A material already in the list is scrolled into view.
                            if (topIndex >= 0) {
                                requireView().findViewById<RecyclerView>(R.id.rv_mosaic)
                                    .scrollToTopIndex(
                                        topIndex
                                    )
                            }

                            // A material not yet in the list is fetched by themeId and inserted;
                            // both themeId and pic must be non-empty.
                            if (topIndex == -1) {
                                launch {
                                    val themeId = request?.themeId
                                    if (themeId.isNullOrEmpty()) return@launch
                                    val url = request?.pic
                                    if (url.isNullOrEmpty()) return@launch

                                    Timber.d("\u7d20\u6750\u4e0d\u5728\u5217\u8868\u4e2d\uff0c \u901a\u8fc7themeId pic \u83b7\u53d6\u5230\u7d20\u6750\u6570\u636e")
                                    //数据
                                    val data = viewModel.getMaterialDataItemByThemeId(themeId)

                                    data?.let { items ->
                                        //  处理数据
                                        var intValue =
                                            mosaicAdapter?.data?.let {
                                                // Inserts after the last built-in assets item,
                                                // skipping one slot. Example: assets items at 0..3
                                                // give indexOfLast 3, so insertion is at 5. With no
                                                // assets item, indexOfLast is -1, so insertion is at
                                                // 1. The index is capped at the list size.
                                                (it.indexOfLast { materialDataBean ->
                                                    materialDataBean.materialPackageBean?.materialBeans?.get(
                                                        0
                                                    )?.materialLoadSealed is MaterialLoadSealed.AssetsMaterial
                                                } + 2).coerceAtMost(it.size)
                                            }
                                                ?: mosaicAdapter?.data!!.size
                                        //列表添加数据
                                        val addAll =
                                            mosaicAdapter?.data?.addAll(
                                                intValue,
                                                items
                                            )
                                        if (addAll == null) {
                                            mosaicAdapter?.data?.addAll(items)
                                        }
                                        mosaicAdapter?.notifyDataSetChanged()

                                        // Scrolls to the insertion index so that the new items are
                                        // shown at the front of the visible strip.
                                        if (mosaicAdapter?.data != null) {
                                            requireView().findViewById<RecyclerView>(
                                                R.id.rv_mosaic
                                            ).scrollToTopIndex(
                                                intValue
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Runs only when the user is VIP after returning, so that the material they wanted is
            // applied.
            REQUEST_SUB_VIP -> {
                //没有增加权限的情况下回到特效编辑页，不自动刷新广告动作
                if (BaseContext.instance.isVip) {
                    clickMosaicMaterialAdapterItem(mosaicAdapter?.getItem(selectedPosition), selectedPosition)
                }
            }
        }
    }

    /**
     * Releases the editor view; nothing happens if the editor was never built.
     */
    fun release() {
        editorView?.release()
    }

    /**
     * Request codes that separate the material shop and VIP results in onActivityResult.
     */
    companion object {
        const val REQUEST_MOSAIC_MATERIAL_SHOP = 6031
        const val REQUEST_SUB_VIP = 9906

        fun newInstance() = MosaicFragment()
    }

    override fun loadData() {
    }
}
