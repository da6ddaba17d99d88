/*
 * Lets the user lay out one or more pictures on an editor canvas over a background, and exports
 * the result. The picture from BitmapCache becomes a blurred background layer with a downscaled
 * image layer on top, and a function bar switches currentFun between add, crop, background, frame,
 * outline, margin and corner modes. updateTopButtons and updateBottomPanel show the controls for
 * the current mode, and one shared seek bar writes to the margin, corner or blur setting depending
 * on that mode. Background and frame materials page in from the view model's Rx streams, and
 * locked items go through a VIP or rewarded-ad gate. Results from the gallery, crop, material
 * center and subscription screens arrive in onActivityResult. onBackPressed undoes a mode's
 * changes using snapshots taken in selectFun, and save puts the rendered canvas in
 * BitmapCache.outputBitmap and finishes the activity.
 */
package com.sysalor.editor.fragment.clipboard

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.bean.ClipBoardOptions
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.DimenUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.activity.BaseActivity
import com.sysalor.editor.activity.CropActivity
import com.sysalor.editor.ad.showRemoveWatermarkAd
import com.sysalor.editor.adapter.clipboard.BackgroundAdapter
import com.sysalor.editor.adapter.clipboard.ClipboardFunAdapter
import com.sysalor.editor.adapter.clipboard.OutlineAdapter
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.OutlineItemBean
import com.sysalor.editor.bean.clipboard.BackgroundItemBean
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.manager.layoutmanager.ScrollDurationLinearLayoutManager
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.view.blur.util.BlurUtil
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.CImageLayer
import com.sysalor.editor.view.editor.layer.WatermarkLayer
import com.sysalor.editor.viewmodel.ClipBoardViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class ClipboardFragment : BaseFragment() {

    /**
     * Supplies the function and outline lists, the default background list, the paged background
     * and frame streams, frame downloads and frame bitmaps.
     */
    val viewModel: ClipBoardViewModel by viewModels()

    /**
     * Used by the background and frame gates; each launch callback acts only when the result
     * reports hasRewarded.
     */
    var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this@ClipboardFragment)

    /**
     * Each fragment instance gets its own folder under filesDir because the current time is
     * appended to the path; the editor works in it and onDestroyView calls clearProject.
     */
    private val projectPath = EditorLib.getContext().filesDir.absolutePath + "/project-clipboard/" + System.currentTimeMillis()

    var editorView: EditorView? = null

    private var inputBitmap: Bitmap? = null
    /**
     * Snapshot of the background layer's source bitmap, taken when the background mode opens and
     * restored by onBackPressed in FUN_BG.
     */
    private var rBgBitmaps: Bitmap? = null
    /**
     * Snapshot of the bitmap the background layer shows, taken and restored together with
     * rBgBitmaps.
     */
    private var rBgBitmap: Bitmap? = null

    /**
     * Holds one of the FUN_* constants, and the seek bar listener, onBackPressed and both panel
     * updaters branch on it; FUN_BLUR is the idle state that resetFunState returns to.
     */
    var currentFun = 0
    /**
     * Holds the function bar position (not a FUN_* value) last passed to selectFun, so
     * resetFunState can clear that item's highlight.
     */
    private var lastFun = -1

    private var funAdapter: ClipboardFunAdapter? = null
    var backgroundAdapter: BackgroundAdapter? = null
    var photoFrameAdapter: ServiceMaterialAdapter? = null
    var outlineAdapter: OutlineAdapter? = null
    var colorFragment: ColorFragment? = null

    /**
     * blurProgress saved when the background mode opens, so cancelling it restores the old blur
     * strength.
     */
    private var rBlurRadius = 30
    /**
     * Only the latest blur request may finish; updateBackgroundBlur cancels the previous job
     * before starting a new one.
     */
    private var blurJob: Job? = null
    /**
     * Raw seek bar value for corners; layers receive cornerRadius / 5, so 30 becomes 6f.
     */
    var cornerRadius = 0
    /**
     * Last frame folder and info applied by updateFrame, kept so the frame can be rebuilt after a
     * crop or after the background mode is cancelled.
     */
    var frameFolder: String? = null
    var frameInfoBean: FrameInfoBean? = null

    /**
     * Material id and picture file name of the background to find again; selectItem and
     * scrollToBackground match list items against both.
     */
    private var selectedMaterialId = ""
    private var selectedPicName = ""
    /**
     * Starts as the input bitmap; it is what the crop screen receives, and the background-mode
     * undo replaces it with a copy of the snapshot.
     */
    var sourceBitmap: Bitmap? = null
    /**
     * Outline picture applied to every image layer; layerBgBackupBitmap is a copy made when the
     * outline mode opens, used to undo it.
     */
    var layerBgBitmap: Bitmap? = null
    private var layerBgBackupBitmap: Bitmap? = null

    /**
     * Next background page to request; it starts at 1, goes up after every non-empty page, and is
     * reset to 1 whenever the list is reloaded from the defaults.
     */
    var cornerProgress = 1
    /**
     * Next frame page to request; it goes up after every non-empty page.
     */
    var photoFramePage = 1
    /**
     * Blur strength in seek bar units; the blur radius is progress / 10, so the default 30 gives
     * 3f, the same radius initView uses for the first blur.
     */
    var blurProgress = 30
    /**
     * Margin in seek bar units; layers receive marginSize / 100 / 9, so 30 gives about 0.0333.
     */
    var marginSize = 30

    /**
     * Outline colour saved when the outline mode opens; onBackPressed in FUN_OUTLINE puts it back
     * into layerBgColor.
     */
    private var savedBgColor = -1
    var layerBgColor = -1

    // 需要滚动到指定背景（普通返回回来）
    private var pendingBgScroll = false

    // 背景加载后是否选中目标背景
    private var bgNeedSelect = false

    // 上一次选择图片的position
    var selectBgPosition = 0

    // 内购成功后执行用
    var selectPhotoFramePosition = 0

    // 独立模式
    var independentUseMode = false

    /**
     * Replaced by the options passed in the arguments when present; only exportIcon and
     * showExitDialog are read here.
     */
    private var options: ClipBoardOptions? = ClipBoardOptions()
    var hasClickedWatermark = false

    /**
     * When set, loadBackgroundData never requests pages; it only searches the list already in the
     * adapter.
     */
    var materialJumpData: EditorMaterialJumpData? = null

    override fun getLayoutId(): Int = R.layout.e_fragment_clipboard

    override fun initView(rootView: View) {
        // Missing arguments or a missing key both leave independent mode off.
        independentUseMode = arguments?.getBoolean(EXTRA_IS_INDEPENDENT_USE_MODE, false) ?: false
        (arguments?.getSerializable(EXTRA_OPTIONS) as? ClipBoardOptions)?.let {
            options = it
        }
        options?.let {
            // An exportIcon of 0 keeps the icon set in the layout.
            if (it.exportIcon != 0) {
                requireView().findViewById<AppCompatImageView>(R.id.iv_export)
                    .setImageResource(it.exportIcon)
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_tutorial).setOnClickListener {
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_close).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener {
            export()
        }
        // Done keeps the mode's changes: it closes the colour picker, shows the layers hidden by
        // the background mode and returns to the idle state, whereas back undoes them.
        requireView().findViewById<AppCompatImageView>(R.id.iv_done).setOnClickListener {
            hideColorPicker()
            showLayer()
            resetFunState()
        }

        inputBitmap = BitmapCache.inputBitmap
        // Without a usable input the activity is finished and no editor is created, so editorView
        // stays null for the rest of the setup below.
        if (inputBitmap?.isUseful() != true) {
            activity?.finish()
        } else {
            inputBitmap?.also {
                sourceBitmap = it
                blurProgress = 30
                // The image layer gets a reduced copy: the sample scale is computed against a
                // square one fifth of the longer screen side (2400 px gives 480 px), and its
                // reciprocal is used as the scale.
                val px = Math.max(DimenUtil.getWidthInPx(context), DimenUtil.getHeightInPx(context)) / 5f
                val scale = 1 / BitmapUtil.calculateInSampleScale(it, px, px)
                val sampleBitmap = BitmapUtil.scaleBitmap(it, scale, scale)
                // A radius of 3f equals the default blurProgress of 30 divided by 10, so the first
                // blur agrees with the seek bar's starting value.
                val blurBitmap = BlurUtil.rsBlur(requireContext(), it, 3f)
                editorView = EditorView(requireContext(), it, projectPath)
                requireView().findViewById<FrameLayout>(R.id.fl_editor).addView(
                    editorView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                editorView?.enableZoom = false
                // The background layer must be added first: updateBackground, updateBackgroundBlur
                // and selectFun's background case all read layers[0] as a BackgroundLayer.
                val backgroundLayer = BackgroundLayer(editorView!!, it).init()
                editorView?.addLayer(backgroundLayer)
                val imageLayer = CImageLayer(editorView!!, sampleBitmap).init()
                editorView?.addLayer(imageLayer)
                // Only the shown bitmap is swapped for the blurred one; later blurs read the
                // layer's sourceBitmap, so the original is blurred again rather than an already
                // blurred copy.
                backgroundLayer.updateBitmap(blurBitmap)
            }
        }

        requireView().findViewById<RecyclerView>(R.id.rv_clipboard_fun).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // The clicked list position is passed to selectFun as its id, so the order of
            // viewModel.funList decides which mode each item opens.
            funAdapter = ClipboardFunAdapter(R.layout.e_rv_item_clipboard_fun, viewModel.funList.toMutableList()).apply {
                setOnItemClickListener { adapter, view, position ->
                    selectFun(position)
                }
            }
            it.adapter = funAdapter
        }

        // 处理跳转进来的内容
        arguments?.also { bundle ->
            val data = bundle.getSerializable(MATERIAL_DATA) as? EditorMaterialJumpData
            // Jumping in with a material records its id and picture name and sets pendingBgScroll
            // without selecting; selectFun(2) opens the background panel, and the first page load
            // scrolls to the match.
            materialJumpData = data
            if (data != null) {
                selectedMaterialId = data.materialDbBeanId
                selectedPicName = UrlUtil.getUrlFileName(data.pic) ?: ""
                pendingBgScroll = true
                bgNeedSelect = false
                selectFun(2)
            }
        }

        // When big or small background materials change, paging restarts at page 1 from the
        // default list, and selectItem then runs again with whatever id and name were recorded.
        MaterialLocalData.getInstance()
            .observeMaterialChange(
                viewLifecycleOwner, arrayOf(MaterialCategory.BIG_BACKGROUND, MaterialCategory.SMALL_BACKGROUND),
                arrayOf(1, 3)
            ) {
                // 素材变化后重新加载背景
                cornerProgress = 1
                backgroundAdapter?.setList(viewModel.bgDefaultList())
                loadBackgroundData(cornerProgress)
            }

        (requireView().findViewById<AppCompatTextView>(R.id.tv_title)).setText(R.string.e_more)
        requireView().findViewById<View>(R.id.tv_title_bg).also {
            setTextViewBackgroundDrawable(
                it,
                ContextCompat.getColor(requireContext(), R.color.e_app_accent),
                CornerType.ALL,
                20f
            )
        }
        Glide.with(this)
            .load(R.drawable.e_bg_more)
            .transform(
                CenterCrop(),
                getRoundedCorners(20f, CornerType.ALL)
            )
            .into(requireView().findViewById<AppCompatImageView>(R.id.iv_icon))
        // The chosen material comes back in onActivityResult under
        // REQUEST_MATERIAL_CENTER_SELECT_BACKGROUND.
        requireView().findViewById<View>(R.id.cl_more).setOnClickListener {
            JumpServiceImplWrap.toMaterialCenterForResult(this, REQUEST_MATERIAL_CENTER_SELECT_BACKGROUND)
        }
        // The list starts with the view model's default entries, and fetched pages are appended
        // after them.
        val bg = viewModel.bgDefaultList()
        backgroundAdapter = BackgroundAdapter(bg).also {
            it.loadMoreModule?.loadMoreView = HorizontalMaterialLoadMoreView()
            // Each load-more request asks for the page number kept in cornerProgress.
            it.loadMoreModule?.setOnLoadMoreListener {
                loadBackgroundData(cornerProgress)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_bg).also {
            it.layoutManager = ScrollDurationLinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.adapter = backgroundAdapter
            // The group label follows whichever item the listener reports as the list scrolls.
            it.addHalfPositionListener(backgroundAdapter) { position ->
                // 滚动时更新分组名称
                val item = backgroundAdapter?.getItemOrNull(position)
                (view?.findViewById<View>(R.id.tv_bg_group_name) as? AppCompatTextView)?.text =
                    item?.themePackageDescription
            }
        }

        // The position is kept so that a REQUEST_BG_SUB_VIP result can repeat this click after a
        // subscription.
        backgroundAdapter?.setOnItemClickListener { adapter, view, position ->
            selectBgPosition = position
            clickBgItem(backgroundAdapter?.getItem(position), position)
        }

        // The frame list starts empty, and its first page is requested right after the list is set
        // up.
        photoFrameAdapter = ServiceMaterialAdapter(mutableListOf()).also {
            it.loadMoreModule?.loadMoreView = HorizontalMaterialLoadMoreView()
            it.setFooterWithEmptyEnable(true)
            it.loadMoreModule?.loadMoreFail()
            it.loadMoreModule?.setOnLoadMoreListener {
                loadPhotoFrameData(photoFramePage)
            }
        }
        requireView().findViewById<RecyclerView>(R.id.rv_frame).also {
            it.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
            it.adapter = photoFrameAdapter
            it.addHalfPositionListener(photoFrameAdapter) { }
        }

        photoFrameAdapter?.setOnItemClickListener { adapter, view, position ->
            selectPhotoFramePosition = position
            clickPhotoFrameItem(photoFrameAdapter?.getItem(position), position)
        }

        loadPhotoFrameData(photoFramePage)

        requireView().findViewById<RecyclerView>(R.id.rv_outline).also {
            it.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            // Clicking an outline loads its material picture and applies it to every image layer
            // through updateLayersBackBitmap.
            outlineAdapter = OutlineAdapter(viewModel.outlineList.toMutableList()).apply {
                setOnItemClickListener { adapter, view, position ->
                    updateLayersBackBitmap(position)
                }
            }
            it.adapter = outlineAdapter
        }

        // A colour change reapplies every layer setting, not just the colour; the lift of the finger
        // fills the background or colours the outline (ColorPickerListener).
        colorFragment = ColorFragment().also {
            it.setOnColorChangedListener { color ->
                layerBgColor = color
                resetLayersBackBitmap()
            }
            it.setOnActionColorChangedListener(ColorPickerListener(this))
        }

        // The colour picker lives in fl_color_picker_only; clickBgItem, updateBottomPanel,
        // showSeekBar, hideColorPicker and resetFunState all change that container's visibility.
        childFragmentManager.beginTransaction()
            .add(R.id.fl_color_picker_only, colorFragment!!)
            .commit()

        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).also {
            it.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(greatSeekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    // The same seek bar drives three settings; every mode except margin and
                    // corner, the background and frame panels included, writes to the blur.
                    when (currentFun) {
                        FUN_MARGIN -> {
                            marginSize = progress
                            updateLayersMargin(progress)
                        }
                        FUN_FILLET -> {
                            cornerRadius = progress
                            updateLayersCorner(progress)
                        }
                        else -> {
                            blurProgress = progress
                            updateBackgroundBlur(progress)
                        }
                    }
                }

                override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar?) {
                }

                override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar?) {
                }
            })
            // 30 matches the default blurProgress, so the bar and the first blur start in
            // agreement.
            it.progress = 30f
        }

        lifecycleScope.launch {
        }
    }

    fun clickBgItem(item: BackgroundItemBean?, position: Int) {
        // Item types: 2 opens the gallery, 3 shows or hides the colour picker, 5 applies a
        // material; any other type does nothing.
        if (item == null) return
        when (item.itemType) {
            2 -> {
                activity?.also {
                    it.analysis(R.string.anal_clipboard_6)
                    GalleryServiceWrap.startGallery(this, 10089, false, null, REQUEST_GALLERY_BACKGROUND)
                }
            }
            3 -> {
                context?.analysis(R.string.anal_clipboard_5)
                requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).also {
                    it.isVisible = !it.isVisible
                }
            }
            5 -> {
                // A material counts as free unless materialIsFree() returns false, so a missing
                // material bean also passes; VIP users pass every lock, and clicking an item that
                // is already selected does nothing.
                if (item.materialDbBean?.materialIsFree() != false || BaseContext.instance.isVip) {
                    if (item.isSelect) return
                    clickUseBackgroundItem(true, position, item)
                } else {
                    // Locked materials: adLock 1 applies the background after a rewarded ad, 2
                    // opens the subscription screen whose result returns as REQUEST_BG_SUB_VIP,
                    // and any other value applies it right away.
                    when (item.materialDbBean?.adLock) {
                        1 -> {
                            rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10090)) {
                                if (it.hasRewarded) {
                                    clickUseBackgroundItem(true, position, item)
                                }
                            }
                        }
                        2 -> {
                            SubscriptionVipServiceImplWrap.toVipActivityForResult(this@ClipboardFragment, 10090, REQUEST_BG_SUB_VIP)
                        }
                        else -> {
                            clickUseBackgroundItem(true, position, item)
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns to the idle blur state: buttons and panels are redrawn for FUN_BLUR, the last bar
     * item is unhighlighted, and the seek bar goes back to the stored blur value.
     */
    fun resetFunState() {
        currentFun = FUN_BLUR
        updateTopButtons()
        updateBottomPanel()
        funAdapter?.unSelect(lastFun)
        showSeekBar()
        requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).isVisible = false
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = blurProgress.toFloat()
    }

    fun showSeekBar() {
        requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).isVisible = false
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).isVisible = true
    }

    /**
     * Maps bar positions to states: 0 add, 1 crop, 2 background, 3 frame, 4 outline, 5 margin, 6
     * corner; note that position n usually gives FUN_* value n + 1.
     */
    fun selectFun(id: Int) {
        lastFun = id
        // 轮廓、边距、圆角需要至少一张图片图层
        if ((id == 4 || id == 5 || id == 6) && (editorView?.layers?.size ?: 0) <= 1) {
            ToastUtil.longCenter(R.string.a013)
            return
        }
        funAdapter?.unSelectAll(requireView().findViewById<RecyclerView>(R.id.rv_clipboard_fun))
        when (id) {
            0 -> {
                currentFun = FUN_ADD
                // The count leaves out the background layer and, when present, the watermark:
                // background, three pictures and a watermark (5 layers) give 3; with no editor the
                // count falls back to 1.
                val hasWatermark = editorView?.layers?.any { it is WatermarkLayer } == true
                val imageCount = if (hasWatermark) {
                    editorView?.layers?.size?.minus(2)
                } else {
                    editorView?.layers?.size?.minus(1)
                } ?: 1
                if (imageCount < 9) {
                    GalleryServiceWrap.startMultipleGalleryActivityForResult(this, imageCount, REQUEST_IMAGE)
                } else {
                    ToastUtil.longCenter(R.string.collage_a8)
                }
            }
            1 -> {
                activity?.also {
                    currentFun = FUN_RATIO
                    // The crop screen reads its input from BitmapCache.inputBitmap and returns its
                    // result through BitmapCache.outputBitmap, which REQUEST_CLIPBOARD_TO_CROP
                    // reads.
                    BitmapCache.inputBitmap = BitmapUtil.copy(sourceBitmap)
                    CropActivity.startActivityForResult(this, Intent(context, CropActivity::class.java).apply {
                        putExtra("level", 2)
                    }, REQUEST_CLIPBOARD_TO_CROP)
                }
            }
            2 -> {
                (editorView?.layers?.get(0) as? BackgroundLayer).also {
                    rBgBitmaps = it?.sourceBitmap
                    rBgBitmap = it?.bitmap
                }
                rBlurRadius = blurProgress
                currentFun = FUN_BG
                editorView?.layers?.also {
                    if (it.isNotEmpty()) {
                        it.forEach { layer ->
                            if (layer !is BackgroundLayer) layer.isHide = true
                        }
                        editorView?.refresh()
                    }
                }
            }
            3 -> {
                currentFun = FUN_FRAME
            }
            4 -> {
                // The outline colour and a mutable copy of the outline picture are saved so that
                // back can undo whatever the user picks.
                savedBgColor = layerBgColor
                layerBgBackupBitmap = layerBgBitmap?.copy(Bitmap.Config.ARGB_8888, true)
                currentFun = FUN_OUTLINE
            }
            5 -> {
                currentFun = FUN_MARGIN
                // Only the margin and corner modes highlight their bar item; the other modes rely
                // on their panel instead.
                funAdapter?.select(requireView().findViewById<RecyclerView>(R.id.rv_clipboard_fun), id)
            }
            6 -> {
                currentFun = FUN_FILLET
                funAdapter?.select(requireView().findViewById<RecyclerView>(R.id.rv_clipboard_fun), id)
            }
            else -> {
            }
        }
        // This also runs for positions outside 0..6, which leave currentFun unchanged and only
        // redraw the controls.
        updateTopButtons()
        updateBottomPanel()
    }

    fun clickPhotoFrameItem(item: MaterialDataItemBean?, position: Int) {
        if (item == null) return

        val materialPackageBean = item.materialPackageBean
        // Whether a frame is free is taken from the first material bean of its package.
        val isFree = materialPackageBean?.materialBeans?.get(0)?.materialIsFree()

        // A downloaded frame is used right away for VIP users or when free; otherwise the three
        // lambdas give showVipByAdLock a path that uses it, one through a rewarded ad, and one to
        // the subscription screen.
        if (materialPackageBean != null && materialPackageBean.isDownload) {
            if (BaseContext.instance.isVip || isFree == true) {
                usePhotoFrame(item, position)
                return
            }
            materialPackageBean.materialBeans?.get(0)?.showVipByAdLock(
                {
                    usePhotoFrame(item, position)
                },
                {
                    rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10091)) {
                        if (it.hasRewarded) {
                            usePhotoFrame(item, position)
                        }
                    }
                },
                {
                    frameToVip(item, position)
                })
        } else {
            // A frame that is not yet downloaded is downloaded instead of used; taps while a
            // download is running are ignored, and free frames still go through the lock gate
            // here.
            if (item.isDownloading) {
                return
            }
            if (BaseContext.instance.isVip) {
                downloadPhotoFrame(item, position)
                return
            }
            materialPackageBean?.materialBeans?.get(0)?.showVipByAdLock(
                {
                    downloadPhotoFrame(item, position)
                },
                {
                    rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10091)) {
                        if (it.hasRewarded) {
                            downloadPhotoFrame(item, position)
                        }
                    }
                },
                {
                    frameToVip(item, position)
                })
        }
    }

    private fun frameToVip(item: MaterialDataItemBean, position: Int) {
        // The result returns as REQUEST_PHOTO_FRAME_SUB_VIP, which repeats the click at
        // selectPhotoFramePosition once the user is VIP.
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10091, REQUEST_PHOTO_FRAME_SUB_VIP)
    }

    fun clickUseBackgroundItem(selectItem: Boolean, position: Int, item: BackgroundItemBean) {
        if (selectItem) {
            backgroundAdapter?.select(position, requireView().findViewById<RecyclerView>(R.id.rv_bg))
        }
        // Recording the id and file name lets later list reloads find this background again
        // through selectItem.
        selectedMaterialId = item.materialDbBean?.id ?: ""
        selectedPicName = UrlUtil.getUrlFileName(item.materialDbBean?.pic ?: "") ?: ""

        // Nothing changes when the material has no loadable bitmap.
        val bitmap = item.materialDbBean?.materialLoadSealed?.getBitmap(requireContext()) ?: return
        editorView?.also { editor ->
            val categoryId = item.materialDbBean?.categoryId ?: 0
            // Small backgrounds are tiled with a repeating shader to fill the canvas (a 200 px
            // tile on a 1080 px canvas repeats 5.4 times across); big backgrounds are used as they
            // are; other categories change nothing.
            if (categoryId == MaterialCategory.SMALL_BACKGROUND.categoryid) {
                editor.launch {
                    // 小背景平铺到画布大小
                    val tiledBitmap = withContext(Dispatchers.IO) {
                        Bitmap.createBitmap(editor.canvasWidth, editor.canvasHeight, Bitmap.Config.ARGB_8888).also { result ->
                            val paint = Paint().apply {
                                shader = BitmapShader(bitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT)
                            }
                            Canvas(result).drawRect(0f, 0f, result.width.toFloat(), result.height.toFloat(), paint)
                        }
                    }
                    // The same bitmap is passed as source and as shown bitmap, so a material
                    // background appears without blur until the seek bar blurs it again from the
                    // source.
                    updateBackground(tiledBitmap, tiledBitmap)
                    editor.refresh()
                }
            } else if (categoryId == MaterialCategory.BIG_BACKGROUND.categoryid) {
                editor.launch {
                    updateBackground(bitmap, bitmap)
                    editor.refresh()
                }
            }
        }
    }

    fun downloadPhotoFrame(item: MaterialDataItemBean, position: Int) {
        viewModel.downloadPhotoFrame(item)
            .doOnSubscribe {
                photoFrameAdapter?.notifyItemChanged(position)
            }
            .subscribe({ }, {
                item.isDownloading = false
                photoFrameAdapter?.notifyItemChanged(position)
            }, {
                photoFrameAdapter?.notifyItemChanged(position)
            })
            .also {
                // Adding the subscription to compositeDisposable keeps it with the base fragment's
                // other subscriptions.
                compositeDisposable?.add(it)
            }
    }

    /**
     * Returns true while the editor or seek bar is being touched or the loading view is showing;
     * save does nothing in any of these cases.
     */
    fun isTouching(): Boolean {
        val editorTouching = editorView?.touching ?: false
        Timber.tag("clipboard").d("editorView.touching:$editorTouching")
        if (!editorTouching) {
            val seekBarTouching = view?.findViewById<GreatSeekBar>(R.id.seek_bar)?.touching ?: false
            Timber.tag("clipboard").d("seek_bar.touching:$seekBarTouching")
            if (!seekBarTouching) {
                val loadingVisible = view?.findViewById<View>(R.id.view_loading)?.isVisible == true
                Timber.tag("clipboard").d("view_loading.isVisible:$loadingVisible")
                if (!loadingVisible) {
                    return false
                }
            }
        }
        return true
    }

    fun export() {
        context?.analysis(R.string.anal_clipboard_save_click)
        // Only the analytics event always fires; save may return without doing anything while
        // isTouching() is true.
        launch {
            save()
        }
    }

    fun save() {
        if (isTouching()) return
        // The loading view doubles as a guard, since isTouching() reports it and blocks another
        // save until it is hidden.
        view?.findViewById<View>(R.id.view_loading)?.isVisible = true
        launch(Dispatchers.IO) {
            // The canvas is rendered on the IO dispatcher; the caller reads the result from
            // BitmapCache.outputBitmap after RESULT_OK.
            val bitmap = editorView?.save()
            BitmapCache.outputBitmap = bitmap
            withContext(Dispatchers.Main) {
                view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
    }

    fun hasWatermarkLayer(): Boolean {
        return editorView?.layers?.any { it is WatermarkLayer } == true
    }

    fun hideColorPicker() {
        requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).isVisible = false
    }

    /**
     * Undoes the hiding done when the background mode opens; the background layer itself is never
     * touched.
     */
    fun showLayer() {
        val layers = editorView?.layers
        if (!layers.isNullOrEmpty()) {
            layers.forEach { layer ->
                if (layer !is BackgroundLayer) layer.isHide = false
            }
            editorView?.refresh()
        }
    }

    fun loadBackgroundData(page: Int) {
        // In jump mode no page is fetched: the current list is only searched for the recorded
        // background and load-more is ended at once.
        if (materialJumpData != null) {
            launch {
                backgroundAdapter?.data?.also {
                    selectItem(it)
                }
                backgroundAdapter?.notifyDataSetChanged()
                backgroundAdapter?.loadMoreModule?.loadMoreEnd()
            }
        } else {
            viewModel.getBackgroundDataLists(page)
                .subscribe({ list ->
                    if (list.isNullOrEmpty()) {
                        backgroundAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        backgroundAdapter?.addData(list)
                        backgroundAdapter?.data?.also {
                            selectItem(it)
                        }
                        cornerProgress++
                        backgroundAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                }, {
                    backgroundAdapter?.loadMoreModule?.loadMoreFail()
                })
                .also {
                    compositeDisposable?.add(it)
                }
        }
    }

    // 根据记录的素材id和图片名选中并滚动到对应背景
    fun selectItem(list: List<BackgroundItemBean>) {
        // With bgNeedSelect true, only the matching item ends up selected and all others are
        // cleared; with it false, the match is left unselected and the list scrolls to it once
        // while pendingBgScroll is set.
        list.forEachIndexed { index, item ->
            val id = item.materialDbBean?.id ?: ""
            val picName = UrlUtil.getUrlFileName(item.materialDbBean?.pic ?: "") ?: ""
            // The id must be equal, but the recorded name only has to contain the item's file
            // name, which is looser than the exact match in scrollToBackground.
            if (selectedMaterialId == id && selectedPicName.contains(picName)) {
                item.isSelect = bgNeedSelect
                if (!bgNeedSelect && pendingBgScroll) {
                    requireView().findViewById<RecyclerView>(R.id.rv_bg).scrollToTopIndex(index)
                    (view?.findViewById<View>(R.id.tv_bg_group_name) as? AppCompatTextView)?.text =
                        item.themePackageDescription
                    pendingBgScroll = false
                }
            } else if (bgNeedSelect) {
                item.isSelect = false
            }
        }
    }

    /**
     * Applies all four outline settings to every image layer at once, using the same conversions
     * as the seek bar handlers: cornerRadius 30 becomes 6f and marginSize 30 becomes about 0.0333.
     */
    fun resetLayersBackBitmap() {
        editorView?.also { editor ->
            editor.layers.forEach {
                if (it is CImageLayer) {
                    it.setBgColor(layerBgColor)
                    it.setBgBitmap(layerBgBitmap)
                    it.setCornerRadius(cornerRadius / 5f)
                    it.setMargin(marginSize / 100f / 9f)
                }
            }
            editor.refresh()
        }
    }

    fun updateBackgroundBlur(progress: Int) {
        // A progress of 45 gives a radius of 4.5f.
        val radius = progress / 10f
        blurJob?.cancel()
        blurJob = launch {
            // The blur is always taken from the layer's source bitmap, so repeated drags do not
            // pile blur on blur; without a BackgroundLayer at index 0 or a source bitmap nothing
            // happens.
            val layer = editorView?.layers?.get(0) as? BackgroundLayer ?: return@launch
            val source = layer.sourceBitmap ?: return@launch
            val blurBitmap = withContext(Dispatchers.IO) {
                BlurUtil.rsBlur(requireContext(), source, radius)
            }
            layer.updateBitmap(blurBitmap)
            editorView?.refresh()
        }
    }

    fun updateLayersBackBitmap(position: Int) {
        val item = outlineAdapter?.getItem(position) ?: return
        val layers = editorView?.layers ?: return
        // The outline picture is decoded on the IO dispatcher and stored in layerBgBitmap, so
        // resetLayersBackBitmap and the outline undo can apply it again.
        launch {
            val bitmap = withContext(Dispatchers.IO) {
                item.materialLoadSealed?.getBitmap(requireContext())
            }
            layerBgBitmap = bitmap
            layers.forEach {
                if (it is CImageLayer) {
                    it.setBgColor(layerBgColor)
                    it.setBgBitmap(bitmap)
                }
            }
            editorView?.refresh()
        }
    }

    fun updateLayersCorner(progress: Int) {
        // A progress of 50 gives a corner radius of 10f.
        val radius = progress / 5f
        editorView?.also { editor ->
            editor.layers.forEach {
                if (it is CImageLayer) {
                    it.setCornerRadius(radius)
                }
            }
            editor.refresh()
        }
    }

    fun updateLayersMargin(progress: Int) {
        // A progress of 90 gives a margin of 90 / 100 / 9 = 0.1.
        val margin = progress / 100f / 9f
        editorView?.also { editor ->
            editor.layers.forEach {
                if (it is CImageLayer) {
                    it.setMargin(margin)
                }
            }
            editor.refresh()
        }
    }

    fun loadPhotoFrameData(page: Int) {
        viewModel.getPhotoFrameDataLists(page)
            .subscribe({ list ->
                photoFrameAdapter?.removeAllFooterView()
                if (ListUtil.isEmpty(list)) {
                    photoFrameAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    photoFrameAdapter?.addData(list)
                    photoFrameAdapter?.notifyDataSetChanged()
                    photoFramePage++
                    photoFrameAdapter?.loadMoreModule?.loadMoreComplete()
                }
            }, {
                photoFrameAdapter?.loadMoreModule?.loadMoreFail()
            })
            .also {
                compositeDisposable?.add(it)
            }
    }

    fun removeWatermarkLayer() {
        // Only the first watermark layer is removed; without one, the canvas is not refreshed.
        val watermarkLayer = editorView?.layers?.firstOrNull { it is WatermarkLayer }
        if (watermarkLayer != null) {
            editorView?.removeLayer(watermarkLayer)
            editorView?.refresh()
        }
    }

    fun usePhotoFrame(beanItem: MaterialDataItemBean, position: Int) {
        photoFrameAdapter?.singleSelect(position, requireView().findViewById<RecyclerView>(R.id.rv_frame))
        launch {
            // The view model returns the frame folder and frame info as a pair; a null pair clears
            // the frame.
            val pair = viewModel.getFrameInfoBean(beanItem)
            updateFrame(pair?.first, pair?.second)
        }
    }

    suspend fun updateFrame(folderPath: String?, frameInfoBean: FrameInfoBean?) {
        // Folder and info are stored before the editor check, so a crop or background undo can
        // rebuild the frame later.
        this.frameFolder = folderPath
        this.frameInfoBean = frameInfoBean
        val editor = editorView ?: return
        val canvasWidth = editor.canvasWidth
        val canvasHeight = editor.canvasHeight
        val frameBitmap = withContext(Dispatchers.IO) {
            // If either value is null the foreground gets a null bitmap, which is the path
            // onBackPressed uses in FUN_FRAME with two nulls.
            if (folderPath == null || frameInfoBean == null) {
                null
            } else {
                // The frame is drawn at the editor's current canvas size, which is why a crop
                // result is followed by another updateFrame call.
                viewModel.getFrameBitmap(folderPath, frameInfoBean, canvasWidth, canvasHeight)
            }
        }
        editor.foregroundLayer.updateBitmap(frameBitmap)
        editor.refresh()
    }

    private fun updateBackground(bgSourceBitmap: Bitmap?, bgBitmap: Bitmap?) {
        // Sets the source and the shown bitmap separately with no blur; a null argument leaves
        // that part of the layer as it is.
        val layer = editorView?.layers?.get(0) as? BackgroundLayer
        if (bgSourceBitmap != null && layer != null) {
            layer.updateSourceBitmap(bgSourceBitmap)
        }
        if (bgBitmap != null && layer != null) {
            layer.updateBitmap(bgBitmap)
        }
    }

    /**
     * Calls with one bitmap go to this overload: the bitmap becomes the source and, unless blur is
     * false, a copy blurred at blurProgress / 10 is shown (30 gives 3f).
     */
    suspend fun updateBackground(bitmap: Bitmap?, blur: Boolean = true) {
        bitmap ?: return
        val layer = editorView?.layers?.get(0) as? BackgroundLayer
        layer?.updateSourceBitmap(bitmap)
        if (!blur) return
        val blurBitmap = withContext(Dispatchers.IO) {
            BlurUtil.rsBlur(requireContext(), bitmap, blurProgress / 10f)
        }
        layer?.updateBitmap(blurBitmap)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE -> {
                    val imageList = data?.getParcelableArrayListExtra<Uri>("image_list")
                    launch {
                        // Pictures are decoded and scaled to the limit one at a time on the IO
                        // dispatcher; each one becomes a new image layer, and null decodes are
                        // skipped.
                        imageList?.forEach { uri ->
                            val bitmap = withContext(Dispatchers.IO) {
                                BitmapUtil.scaleToLimit(BitmapUtil.decodeUriAndCorrectDirection(requireContext(), uri))
                            }
                            editorView?.let { editor ->
                                bitmap?.let { editor.addLayer(CImageLayer(editor, it).init()) }
                            }
                        }
                        // New layers start without outline settings, so the current colour,
                        // picture, corner and margin are applied to every image layer before
                        // returning to idle.
                        resetLayersBackBitmap()
                        resetFunState()
                    }
                }
                REQUEST_CLIPBOARD_TO_CROP -> {
                    launch {
                        view?.findViewById<View>(R.id.view_loading)?.visibility = View.VISIBLE
                        var outputBitmap = BitmapCache.outputBitmap
                        // The cropped picture replaces the background source and is blurred, then
                        // the frame is rebuilt for the canvas; the loading view stays up an extra
                        // 500 ms.
                        outputBitmap = withContext(Dispatchers.IO) {
                            BitmapUtil.scaleToLimit(outputBitmap)
                        }
                        updateBackground(outputBitmap)
                        updateFrame(frameFolder, frameInfoBean)
                        resetFunState()
                        delay(500)
                        view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
                    }
                }
                REQUEST_GALLERY_BACKGROUND -> {
                    data?.also {
                        // The gallery picture is decoded and scaled on the main thread, and only
                        // the blur runs on the IO dispatcher.
                        val bgBitmap = BitmapUtil.decodeUriAndCorrectDirection(requireContext(), it.data)
                        val bitmap = BitmapUtil.scaleToLimit(bgBitmap)
                        launch {
                            updateBackground(bitmap)
                        }
                    }
                }
                // 跳转素材中心设置背景
                REQUEST_MATERIAL_CENTER_SELECT_BACKGROUND -> {
                    // 获取传回的数据
                    data?.also { dataIntent ->
                        val materialRequestData = MaterialRequestData.result(dataIntent)
                        val materialDbBeanId = materialRequestData?.materialDbBeanId ?: ""
                        val picName = UrlUtil.getUrlFileName(materialRequestData?.pic ?: "") ?: ""
                        // 获取素材改变状态
                        val materialChangeStatus =
                            MaterialLocalData.getInstance().changeStatusLiveData.value
                        Timber.d("素材状态:%s", materialChangeStatus.toString())
                        // A notify-type change status means the material observer will reload the
                        // list, so only the target id, name and selection flag are recorded for
                        // selectItem.
                        if (materialChangeStatus != null && materialChangeStatus.isNotifyDataType()) {
                            // 记录id和图片名，背景刷新时使用
                            selectedPicName = picName
                            selectedMaterialId = materialDbBeanId
                            pendingBgScroll = true
                            bgNeedSelect = materialRequestData?.needSelect ?: false
                        } else if (materialChangeStatus == null
                            || materialChangeStatus.type == 4
                            || materialChangeStatus.type == 2
                        ) {
                            MaterialLocalData.getInstance().postNormalChange()
                            val isMatchMaterial =
                                backgroundAdapter?.data?.any { materialDbBeanId == it.materialDbBean?.id } == true
                            if (isMatchMaterial) {
                                // 列表中已有该素材，滚动到对应position
                                backgroundAdapter?.data?.also {
                                    scrollToBackground(materialDbBeanId, picName, it)
                                    backgroundAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                launch {
                                    selectedMaterialId = materialDbBeanId
                                    selectedPicName = picName
                                    pendingBgScroll = true
                                    bgNeedSelect = materialRequestData?.needSelect ?: false
                                    cornerProgress = 1
                                    backgroundAdapter?.setList(viewModel.bgDefaultList())
                                    loadBackgroundData(cornerProgress)
                                }
                            }
                        }
                    }
                }
                REQUEST_PHOTO_FRAME_SUB_VIP -> {
                    // Each subscription result repeats the saved click only if the user is now
                    // VIP; the background case also removes the watermark.
                    if (BaseContext.instance.isVip) {
                        val item = photoFrameAdapter?.getItem(selectPhotoFramePosition)
                        clickPhotoFrameItem(item, selectPhotoFramePosition)
                    }
                }
                REQUEST_BG_SUB_VIP -> {
                    if (BaseContext.instance.isVip) {
                        removeWatermarkLayer()
                        val item = backgroundAdapter?.getItem(selectBgPosition)
                        clickBgItem(item, selectBgPosition)
                    }
                }
                REQUEST_EXPORT_REMOVE_WATERMARK_SUB_VIP -> {
                    (activity as? BaseActivity)?.showRemoveWatermarkAd(data, "clipboard") {
                        if (it) {
                            removeWatermarkLayer()
                            save()
                        } else {
                            save()
                        }
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // Any cancelled result stops the pending scroll and switches selectItem to
            // select-only-the-match mode.
            pendingBgScroll = false
            bgNeedSelect = true
        }
    }

    override fun onBackPressed() {
        when (currentFun) {
            FUN_BLUR, FUN_ADD -> {
                // In idle or add mode back leaves the screen, through a confirm dialog when the
                // options ask for one.
                if (options?.showExitDialog == true) {
                    JumpServiceImplWrap.showExitDialog(
                        parentFragmentManager,
                        getString(R.string.exit_tips),
                        false,
                        {
                            context?.analysis(R.string.anal_clipboard, R.string.anal_edit_photo_exit_click)
                            activity?.finish()
                        },
                        {
                        })
                } else {
                    context?.analysis(R.string.anal_editor, R.string.anal_clipboard, R.string.anal_page_close)
                    activity?.finish()
                }
            }

            FUN_RATIO -> {
                resetFunState()
            }

            FUN_BG -> {
                launch {
                    // The saved source is copied into sourceBitmap, and the old sourceBitmap is
                    // recycled only when it is not the very object being restored.
                    rBgBitmaps?.also {
                        val copy = it.copy(Bitmap.Config.ARGB_8888, true)
                        if (sourceBitmap !== it) BitmapUtil.recycle(sourceBitmap)
                        sourceBitmap = copy
                    }
                    // The blur strength and both background bitmaps go back to their values from
                    // when the mode opened; the frame is rebuilt and the hidden layers are shown
                    // again.
                    blurProgress = rBlurRadius
                    updateBackground(rBgBitmaps, rBgBitmap)
                    updateFrame(frameFolder, frameInfoBean)
                    hideColorPicker()
                    resetFunState()
                    backgroundAdapter?.resetSelect()
                    showLayer()
                }
            }

            FUN_FRAME -> {
                launch {
                    // Backing out of frame mode removes the frame completely rather than restoring
                    // an earlier one.
                    updateFrame(null, null)
                    hideColorPicker()
                    resetFunState()
                    photoFrameAdapter?.resetAllSelect()
                }
            }

            FUN_OUTLINE -> {
                val savedColor = savedBgColor
                val savedBitmap = layerBgBackupBitmap
                editorView?.apply {
                    // Both image layers and fields get the outline values saved when the mode
                    // opened; the fields change only if at least one image layer exists.
                    layers.forEach {
                        if (it is CImageLayer) {
                            it.setBgColor(savedColor)
                            it.setBgBitmap(savedBitmap)
                            layerBgColor = savedColor
                            layerBgBitmap = savedBitmap
                        }
                    }
                    refresh()
                }
                resetFunState()
                // 重置轮廓选中状态
                outlineAdapter?.unSelectAll()
            }

            else -> {
                // Margin, corner and crop changes are kept on back; only the mode is reset.
                resetFunState()
            }
        }
    }

    fun updateBottomPanel() {
        // Shows one of the background, frame or outline panels and loads the seek bar with the
        // value its mode controls; currentFun is set before this runs, so the value matches what
        // the listener writes.
        when (currentFun) {
            FUN_BLUR, FUN_ADD, FUN_RATIO -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_bg).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_frame).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_border).isVisible = false
                showSeekBar()
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = blurProgress.toFloat()
            }

            FUN_BG -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_bg).isVisible = true
                requireView().findViewById<ConstraintLayout>(R.id.cl_frame).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_border).isVisible = false
                showSeekBar()
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = blurProgress.toFloat()
            }

            FUN_FRAME -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_bg).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_frame).isVisible = true
                requireView().findViewById<ConstraintLayout>(R.id.cl_border).isVisible = false
                showSeekBar()
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = blurProgress.toFloat()
            }

            FUN_OUTLINE -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_bg).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_frame).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_border).isVisible = true
                // Outline mode swaps the seek bar for the colour picker.
                requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).isVisible = true
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).isVisible = false
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = blurProgress.toFloat()
            }

            FUN_MARGIN -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_bg).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_frame).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_border).isVisible = false
                showSeekBar()
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = marginSize.toFloat()
            }

            FUN_FILLET -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_bg).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_frame).isVisible = false
                requireView().findViewById<ConstraintLayout>(R.id.cl_border).isVisible = false
                showSeekBar()
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = cornerRadius.toFloat()
            }

            else -> {
            }
        }
    }

    fun updateTopButtons() {
        // Modes that act at once get back and export; background, frame and outline get close and
        // done, so they can be confirmed or undone.
        if (currentFun == FUN_BLUR
            || currentFun == FUN_ADD
            || currentFun == FUN_RATIO
            || currentFun == FUN_MARGIN
            || currentFun == FUN_FILLET
        ) {
            requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_export).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_done).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_export).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_done).visibility = View.VISIBLE
        }
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        // The editor's project folder is cleared first, then the fragment's bitmaps are recycled
        // and the editor is released before the base class tears down the view.
        editorView?.clearProject()
        ThreadPoolUtil.execute { System.gc() }
        release()
        super.onDestroyView()
    }

    fun release() {
        frameFolder = null
        frameInfoBean = null
        sourceBitmap?.recycle()
        sourceBitmap = null
        layerBgBitmap?.recycle()
        layerBgBitmap = null
        layerBgBackupBitmap?.recycle()
        layerBgBackupBitmap = null
        rBgBitmaps?.recycle()
        rBgBitmaps = null
        rBgBitmap?.recycle()
        rBgBitmap = null

        editorView?.release()
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the watermark goes away as soon as the user is VIP, for example
        // after coming back from a subscription screen.
        if (BaseContext.instance.isVip) {
            removeWatermarkLayer()
        }
    }

    companion object {
        // 跳转素材中心请求码
        const val REQUEST_MATERIAL_CENTER_SELECT_BACKGROUND = 8009
        const val EXTRA_OPTIONS = "OPTIONS"

        /**
         * These are editor states, not function bar positions; selectFun maps bar positions onto
         * them.
         */
        const val FUN_BLUR = 0
        const val FUN_ADD = 1
        const val FUN_RATIO = 2
        const val FUN_BG = 3
        const val FUN_FRAME = 4
        const val FUN_OUTLINE = 5
        const val FUN_MARGIN = 6
        const val FUN_FILLET = 7

        const val REQUEST_IMAGE = 1000

        const val EXTRA_IS_INDEPENDENT_USE_MODE = "is_independent_use_mode"

        const val REQUEST_CLIPBOARD_TO_CROP = 2003

        //gallery选择背景
        const val REQUEST_GALLERY_BACKGROUND = 8010

        //订阅回调
        const val REQUEST_BG_SUB_VIP = 8012
        const val REQUEST_PHOTO_FRAME_SUB_VIP = 8011

        //导出的订阅回调
        const val REQUEST_EXPORT_REMOVE_WATERMARK_SUB_VIP = 8013

        const val REQUEST_MAIN_CLICK_WATERMARK_SUB_VIP = 8014

        /**
         * Packs the jump data, independent-mode flag and options into the arguments that initView
         * reads.
         */
        fun newInstance(
            data: EditorMaterialJumpData? = null,
            isIndependentUseMode: Boolean = false,
            options: ClipBoardOptions?
        ): ClipboardFragment {
            val fragment = ClipboardFragment()
            val bundle = Bundle()
            bundle.putSerializable(MATERIAL_DATA, data)
            bundle.putBoolean(EXTRA_IS_INDEPENDENT_USE_MODE, isIndependentUseMode)
            bundle.putSerializable(EXTRA_OPTIONS, options)
            fragment.arguments = bundle
            return fragment
        }

        const val MATERIAL_DATA = "MATERIAL_DATA"
    }

    /**
     * 恢复具体背景金刚位置
     */
    fun scrollToBackground(materialId: String, picName: String, data: List<BackgroundItemBean>) {
        // Scrolls to every item whose id and file name both match exactly, so the last match wins;
        // selection flags are left unchanged.
        data.forEachIndexed { index, item ->
            if (materialId == item.materialDbBean?.id) {
                val key = UrlUtil.getUrlFileName(item.materialDbBean?.pic ?: "")
                if (picName == key) {
                    requireView().findViewById<RecyclerView>(R.id.rv_bg).scrollToTopIndex(index)
                    // 滚动的同时更新下面分组名称
                    (view?.findViewById<View>(R.id.tv_bg_group_name) as? AppCompatTextView)?.text =
                        item.themePackageDescription
                }
            }
        }
    }
}
