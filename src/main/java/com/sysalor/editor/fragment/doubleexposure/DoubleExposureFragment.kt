/*
 * Blends a second picture over the editor's first layer image and writes the result back into that
 * layer. initView takes the layer-0 bitmap, puts it into a FusionView and loads a built-in sample
 * through updateBlendMode. Every later picture goes through that same method, whether it is a
 * downloaded material, a gallery image or an auto-cut result. A single seek bar is shared by five
 * setting modes chosen by currentOptMode. Each mode converts between slider progress and one
 * FusionView property with a fixed factor, in both directions. maskShown, the child back stack and
 * the material panel's visibility together decide what onBackPressed undoes first. Export saves
 * the FusionView result into the background layer and hides the fragment.
 */
package com.sysalor.editor.fragment.doubleexposure

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.editor.interfaces.CornerType
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.doubleexposure.QuickArtBlendModeAdapter
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.adapter.viewholder.getRoundedCorners
import com.sysalor.editor.adapter.viewholder.setTextViewBackgroundDrawable
import com.sysalor.editor.bean.DoubleExpBlendModeBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.shape.EditorShapeFragment
import com.sysalor.editor.service.fragment.FragmentSwitchInterface
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.params.AdjustParams
import com.sysalor.editor.view.fusion.FusionView
import com.sysalor.editor.viewmodel.DoubleExpViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

/**
 * One onClick handles every control registered in initView and dispatches on the view id.
 */
class DoubleExposureFragment : BaseFragment(), View.OnClickListener {

    /**
     * Position of the last tapped material. onActivityResult uses it to replay the click after the
     * user returns from the VIP page.
     */
    var selectedIndex: Int = 0

    /**
     * Created in the property initializer, when the fragment is constructed. It is used for
     * materials whose adLock is 1.
     */
    private var rewardedLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    /**
     * Taken from the host EditorActivity. If the host is another activity it stays null, and
     * export then leaves the layer untouched.
     */
    private var editorView: EditorView? = null
    /**
     * Set in onAttach only when the host context implements FragmentSwitchInterface. hideFragment
     * on it closes this screen.
     */
    private var fragmentSwitcher: FragmentSwitchInterface? = null
    /**
     * Bitmap of editor layer 0. getBlendModes always receives it as the base image.
     */
    private var originBitmap: Bitmap? = null  //原始图片
    /**
     * Result of BitmapUtil.createdBitmap on the latest chosen picture. Blend-mode previews are
     * built from it, and smart cut reads it.
     */
    private var blendBitmap: Bitmap? = null   //混合图片

    /**
     * Created only when the layer-0 bitmap passes BitmapUtil.isUseful. Otherwise it stays null and
     * every fusionView?. call in this class does nothing.
     */
    var fusionView: FusionView? = null

    /**
     * Filled by updateBlendMode's subscription. Tapping an item copies its blendMode into
     * fusionView.currentBlendMode.
     */
    var blendModeAdapter: QuickArtBlendModeAdapter? = null
    override fun getLayoutId(): Int = R.layout.e_fragment_double_exposure

    /**
     * Flipped only at the end of toggleMaskMode. onBackPressed reads it to decide whether to leave
     * mask mode or restore the eraser after closing the shape panel.
     */
    private var maskShown = false
    /**
     * Set to true after the popup is shown and reset by its dismiss listener. While it is true,
     * another tap on cl_options dismisses the popup instead of opening a second one.
     */
    var optWindowShowing: Boolean = false
    var optWindow: PopupWindow? = null
    var saveListener: ((Uri) -> Unit)? = null

    var materialAdapter: ServiceMaterialAdapter? = null

    //选取图片请求code
    private val galleryRequestCode = 1222
    /**
     * Request code for the VIP page. A RESULT_OK with this code replays the selected material if
     * the user is now VIP.
     */
    private var vipRequestCode = 1221
    val viewModel: DoubleExpViewModel by viewModels()
    /**
     * Passed unchanged to updateMaterialBitmapWithBlendMode on every updateBlendMode call.
     */
    var blendMode: PorterDuff.Mode? = PorterDuff.Mode.SCREEN

    /**
     * Page number for the next load-more request. It starts at 1 and grows by one after each
     * non-empty page.
     */
    var defaultIndex = 1

    override fun loadData() {
    }

    override fun initView(rootView: View) {
        context?.analysis(R.string.anal_com_editor, R.string.anal_double_exposure, R.string.anal_page_start)
        // The shape entry is forced visible here, and its end margin is set further down.
        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).visibility = View.VISIBLE
        editorView = (activity as? EditorActivity)?.editorView

        // Initial value only. When a FusionView is created, updateBlendMode below resets the
        // slider to alphaSize / 2.55.
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(70f)
        // The options button is shown only in mask mode. currentOptMode starts at 4, so at first
        // the visible slider controls blend alpha.
        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_options_seek_bar).visibility =
            View.VISIBLE
        context?.let {
            // The first layer is taken as the base image for the blend.
            originBitmap = editorView?.layers?.get(0)?.bitmap
            // An unusable bitmap finishes the activity. The rest of initView still runs, with
            // fusionView left null.
            if (!BitmapUtil.isUseful(originBitmap)) {
                activity?.finish()
            } else {
                fusionView = FusionView(it, originBitmap!!)
                // -1 is MATCH_PARENT, so the FusionView fills the content frame for both width and
                // height.
                requireView().findViewById<FrameLayout>(R.id.fl_de_main_content).addView(fusionView, -1, -1)
                // A bundled sample is blended at once, so the screen shows a result before any
                // material is picked.
                val defaultBitmap = BitmapUtil.decodeResource(requireContext(), R.drawable.e_editor_double_expose_default_sample)
                updateBlendMode(defaultBitmap)

                //混合模式列表
                val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                requireView().findViewById<RecyclerView>(R.id.rv_blend).layoutManager = layoutManager
                // Created with no data. updateBlendMode above delivers its list through the
                // main-thread scheduler only after initView returns, and by then this adapter is
                // assigned.
                blendModeAdapter = QuickArtBlendModeAdapter(context, R.layout.e_editor_crop_rv_material_item, null)
                requireView().findViewById<RecyclerView>(R.id.rv_blend).adapter = blendModeAdapter
                blendModeAdapter?.setOnItemClickListener { adapter, view, position ->
                    val blendModeItem = adapter.data[position] as DoubleExpBlendModeBean
                    fusionView?.currentBlendMode = blendModeItem.blendMode
                }
            }
        }

        lifecycleScope.launch {
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_mask).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_options).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_auto).setOnClickListener(this)
        // cl_auto gets a listener but is hidden, so the smart-cut branch of onClick runs only if
        // the view is shown again.
        requireView().findViewById<ConstraintLayout>(R.id.cl_auto).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_restore).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_reverse).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).apply {
            // Layout params are copied, changed and assigned back, so the view lays itself out
            // with the new maximum width.
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.matchConstraintMaxWidth = resources.getDimension(R.dimen.x101).toInt()
            layoutParams = params
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).apply {
            val params = layoutParams as ConstraintLayout.LayoutParams
            params.marginEnd = resources.getDimension(R.dimen.x101).toInt()
            layoutParams = params
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_content).setOnClickListener(this)
        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).setOnClickListener(this)
        requireView().findViewById<View>(R.id.iv_child_back).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(R.id.iv_tutorial).setOnClickListener(this)
        // Gives the title an accent-coloured background with all corners rounded by 20.
        setTextViewBackgroundDrawable(requireView().findViewById<AppCompatTextView>(R.id.tv_title),
            resources.getColor(R.color.e_app_accent), CornerType.ALL, 20f)

        // Progress is written into whichever FusionView property currentOptMode and currentFun
        // select.
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Programmatic setProgress calls are skipped. Switching mode or tool syncs the
                // slider from FusionView, and those calls must not write the value back.
                if (!fromUser) return
                // Modes: 0 size, 1 feather, 2 offset, 3 mask alpha, 4 blend alpha. Modes 0 to 3
                // only act while currentFun is ERASER or RESTORE.
                when (currentOptMode) {
                    0 -> { //size
                        val currentFun = fusionView?.currentFun
                        when (currentFun) {
                            // Brush size uses progress unchanged. For example, progress 30 gives a
                            // brush size of 30.
                            FusionView.Fun.ERASER -> fusionView?.maskEraserBrushSize = progress.toFloat()
                            FusionView.Fun.RESTORE -> fusionView?.maskRestoreBrushSize = progress.toFloat()
                            else -> {
                            }
                        }
                        fusionView?.refresh()
                    }
                    1 -> {  //feather
                        val currentFun = fusionView?.currentFun
                        when (currentFun) {
                            // Feather is progress / 2.5, so progress 100 gives 40. The popup and
                            // the tool buttons multiply by 2.5 to show the value again.
                            FusionView.Fun.ERASER -> fusionView?.maskEraserFeatherSize = progress.toFloat() / 2.5f //羽化最大40， 为了和合成一致
                            FusionView.Fun.RESTORE -> fusionView?.maskRestoreFeatherSize = progress.toFloat() / 2.5f //羽化最大40， 为了和合成一致
                            else -> {
                            }
                        }
                        fusionView?.refresh()
                    }
                    2 -> {  //offset
                        val currentFun = fusionView?.currentFun
                        when (currentFun) {
                            FusionView.Fun.ERASER -> {
                                // Offset is progress × 2, so progress 25 gives 50. In this mode
                                // refresh runs only inside the ERASER and RESTORE branches.
                                fusionView?.eraserOffset = progress * 2.0f
                                fusionView?.refresh()
                            }
                            FusionView.Fun.RESTORE -> {
                                fusionView?.restoreOffset = progress * 2.0f
                                fusionView?.refresh()
                            }
                            else -> {
                            }
                        }
                    }
                    3 -> {  //alpha
                        when (fusionView?.currentFun) {
                            FusionView.Fun.ERASER -> {
                                // Turns progress into a 0–255 alpha. Progress 100 gives 255, and
                                // progress 40 gives 102.
                                fusionView?.maskEraserAlphaSize = progress * 2.55f
                            }
                            FusionView.Fun.RESTORE -> {
                                fusionView?.maskRestoreAlphaSize = progress * 2.55f
                            }
                            else -> {
                            }
                        }
                        fusionView?.refresh()
                    }
                    4 -> {  //blend alpha
                        // Blend alpha ignores currentFun and uses the same 2.55 scale. Progress 50
                        // gives 127.5.
                        fusionView?.alphaSize = progress * 2.55f
                        fusionView?.refresh()
                    }
                }
            }

            // For modes 0 to 3 the FusionView is in show mode only while the thumb is dragged.
            // onStopTrackingTouch turns it off again. Blend alpha (mode 4) never toggles it.
            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                if (currentOptMode != 4) {
                    fusionView?.isShowMode = true
                    fusionView?.refresh()
                }
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                if (currentOptMode != 4) {
                    fusionView?.isShowMode = false
                    fusionView?.refresh()
                }
            }

        })
        // Runs after all controls are wired, because the material list needs viewModel and the
        // inflated view.
        initMaterial()
    }

    private fun initMaterial() {
        // The list is built on viewModel.galleryItem. Stable ids are turned on before the adapter
        // is attached to the RecyclerView.
        materialAdapter = ServiceMaterialAdapter(viewModel.galleryItem, R.dimen.x3).apply {
            setHasStableIds(true)
        }
        requireView().findViewById<RecyclerView>(R.id.materials_recycler_view).layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.materials_recycler_view).adapter = materialAdapter
        requireView().findViewById<RecyclerView>(R.id.materials_recycler_view).addHalfPositionListener(materialAdapter) {
        }
        // In this file loadMaterial runs only from this load-more callback, always with the
        // current defaultIndex.
        materialAdapter?.loadMoreModule?.let {
            it.setOnLoadMoreListener {
                loadMaterial(defaultIndex)
            }
            it.isEnableLoadMore = true
        }
        // Swaps in a horizontal footer, since the material list scrolls sideways.
        materialAdapter?.loadMoreModule?.loadMoreView = HorizontalMaterialLoadMoreView()

        // selectedIndex is stored before clickMaterial, so a VIP result can replay the same item.
        materialAdapter?.setOnItemClickListener { adapter, view, position ->
            selectedIndex = position
            clickMaterial(materialAdapter?.getItem(position), position)
        }
    }

    //加载素材
    fun loadMaterial(page: Int) {
        // The request runs on the io scheduler, and its result is handled on the main thread,
        // where the adapter is changed.
        val disposable = viewModel.getFusionMaterials(page)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null or empty page ends load-more; otherwise items are appended and defaultIndex
                // advances. On error defaultIndex stays the same, so the next load-more asks for the
                // same page again.
                if (it.isNullOrEmpty()) {
                    materialAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    materialAdapter?.addData(it)
                    materialAdapter?.loadMoreModule?.loadMoreComplete()
                    defaultIndex++
                }
            }, {
                it.printStackTrace()
                materialAdapter?.loadMoreModule?.loadMoreFail()
            })
        // Added to the base fragment's compositeDisposable, which collects the other subscriptions
        // in this class too.
        compositeDisposable?.add(disposable)
    }

    //选择素材
    fun clickMaterial(bean: MaterialDataItemBean?, position: Int) {
        // Null happens when getItem has no item for the position. The click is then ignored.
        if (bean == null) {
            return
        }

        // adLook is read from the first material bean only. It defaults to 0 when the package or
        // its list is null.
        var adLook = bean.materialPackageBean?.materialBeans?.get(0)?.let {
            it.adLock
        } ?: 0

        if (bean.materialPackageBean?.isDownload == true) {
            //gallery 素材: 打开相册选图，结果在 onActivityResult 中返回
            if (bean.materialPackageBean?.themeId.equals("gallery")) {
                // The chosen image comes back in onActivityResult under galleryRequestCode and is
                // decoded there.
                GalleryServiceWrap.startGallery(this,10066,false,null,galleryRequestCode)
                return
            }
            //已下载
            val isVipUnLock = bean.materialPackageBean?.materialBeans?.get(0)?.let {
                it.materialIsFree()
            } ?: false
            when {
                isVipUnLock || BaseContext.instance.isVip() -> {
                    clickMaterialAndUse(bean, position)
                }
                adLook == 1 -> {
                    // A VIP result replays the current selection; a reward stores the free date and
                    // then applies the material.
                    rewardedLauncher?.launch(
                        AdServiceWrap.getMaterialRewardedAdInfoBean(10066),
                        ClickMaterialRewardCallback(this, position, bean)
                    )
                }
                adLook == 2 -> {
                    // On RESULT_OK, onActivityResult checks VIP again and calls clickMaterial with
                    // selectedIndex. A VIP user then takes the first branch and the item is
                    // applied.
                    SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10066, vipRequestCode)
                }
                else -> {
                    clickMaterialAndUse(bean, position)
                }
            }
        } else {
            //未下载
            if (bean.isDownloading) { //正在下载不能点击
                return
            }

            when {

                // Items that are not downloaded skip the materialIsFree check. Only VIP status and
                // adLock decide whether they download directly.
                BaseContext.instance.isVip() -> {
                    downloadMaterial(bean)
                }
                adLook == 1 -> {  //激励广告
                    rewardedLauncher?.launch(
                        AdServiceWrap.getMaterialRewardedAdInfoBean(10066),
                        ClickMaterialAndDownloadCallback(bean, this, position, bean)
                    )
                }
                adLook == 2 -> {  //弹vip页面
                    SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10066, vipRequestCode)
                }
                else -> {
                    downloadMaterial(bean)
                }
            }
        }
    }

    /**
     * The tapped row is highlighted first, then the item's bitmap is fetched and blended through
     * updateBlendMode.
     */
    fun clickMaterialAndUse(bean: MaterialDataItemBean, position: Int) {
        //用该bitmap 作为混合材质
        materialAdapter?.singleSelect(position, requireView().findViewById<RecyclerView>(R.id.materials_recycler_view))
        compositeDisposable?.add(
            viewModel.getFusionMaterialBitmap(bean).subscribe({
                updateBlendMode(it)
            }, {
                it.printStackTrace()
            }))
    }

    /**
     * Only the direct children of the three containers change state. Views nested deeper keep
     * their enabled flag.
     */
    private fun setViewsEnabled(enabled: Boolean) {
        fun work(cl: ConstraintLayout) {
            cl.let {
                for (index in 0 until it.childCount) {
                    it.getChildAt(index).isEnabled = enabled
                }
            }
        }
        work(requireView().findViewById<ConstraintLayout>(R.id.cl_main))
        work(requireView().findViewById<ConstraintLayout>(R.id.cl_top_bar))
        work(requireView().findViewById<ConstraintLayout>(R.id.cl_mask))
    }

    //下载素材
    fun downloadMaterial(bean: MaterialDataItemBean) {
        // Controls are disabled from subscription until completion or error so nothing else is tapped
        // mid-download. onNext is empty, so the downloaded item is not applied here.
        compositeDisposable?.add(
            viewModel.download(bean)
                .doOnSubscribe {
                    setViewsEnabled(false)
                }
                .subscribe(
                    {
                    },
                    {
                        it.printStackTrace()
                        setViewsEnabled(true)
                    },
                    {
                        setViewsEnabled(true)
                    })
        )
    }

    //****************** 遮罩相关 ************************

    private fun selectMaskItem(layout: ConstraintLayout) {
        // Reselecting the current tool returns early. Otherwise, of cl_mask's direct children,
        // only the one with the same id is marked selected.
        if (layout.isSelected) {
            return
        }
        fun iterate(parent: ConstraintLayout) {
            for (i in 0 until parent.childCount) {
                val item = parent.getChildAt(i)
                item.isSelected = (item.id == layout.id)
            }
        }
        iterate(requireView().findViewById<ConstraintLayout>(R.id.cl_mask))
    }

    //更新混合素材
    fun updateBlendMode(bitmap: Bitmap) {
        // The stored copy feeds the blend previews and smart cut. The picture passed in is used
        // only for the Glide thumbnail.
        blendBitmap = BitmapUtil.createdBitmap(bitmap)
        // Previews are computed on the io scheduler. doOnError prints failures and the empty error
        // handler swallows them, so the list keeps its old data.
        compositeDisposable?.add(
            viewModel.getBlendModes(originBitmap, blendBitmap)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError {
                    it.printStackTrace()
                }
                .subscribe({
                    blendModeAdapter?.setNewData(it.toMutableList())
                }, {
                }))

        // Shows the chosen picture as a centre-cropped thumbnail with all corners rounded by 20.
        // Glide is told to skip its memory cache for it.
        Glide.with(requireContext())
            .load(bitmap)
            .diskCacheStrategy(DiskCacheStrategy.ALL)
            .skipMemoryCache(true)
            .transform(CenterCrop(), getRoundedCorners(20f, CornerType.ALL))
            .into(requireView().findViewById<AppCompatImageView>(R.id.iv_preview))

        //开始设置混合的图片
        blendBitmap?.let {
            // Each new picture puts the FusionView back into MOVE before the bitmap is applied
            // with the stored blendMode.
            fusionView?.currentFun = FusionView.Fun.MOVE
            fusionView?.updateMaterialBitmapWithBlendMode(it, blendMode)
            // The slider is synced to blend alpha. For example, alphaSize 178.5 gives progress 70.
            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.alphaSize ?: 0f) / 2.55f)
        }
    }

    /**
     * Entering mask mode selects the eraser, shows the mask tools and options, and sets mode 0
     * (size). Leaving it returns to MOVE, hides them, and sets mode 4 (blend alpha). The size icon
     * is set in both cases, because a later switch to modes 1 to 3 through the popup sets a
     * different icon.
     */
    private fun toggleMaskMode(isMaskMode: Boolean) {
        requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).setImageResource(R.drawable.e_ic_pop_size)
        if (isMaskMode) {
            context?.analysis(R.string.anal_double_exposure_2)

            //开启遮罩
            requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).let {
                //默认选中擦除
                selectMaskItem(it)

                fusionView?.currentFun = FusionView.Fun.ERASER
                requireView().findViewById<AppCompatImageView>(R.id.iv_mask).setImageResource(R.drawable.e_ic_mask_select)
                requireView().findViewById<ConstraintLayout>(R.id.fl_crop_main_fun_content).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_mask).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility = View.VISIBLE

                currentOptMode = 0 //mask size
                // Mode 0 shows the eraser brush size unchanged, matching the direct mapping in
                // onProgressChanged.
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(fusionView?.maskEraserBrushSize ?: 0f)
            }
        } else {
            context?.analysis(R.string.anal_double_exposure_3)
            //关闭
            fusionView?.currentFun = FusionView.Fun.MOVE
            requireView().findViewById<AppCompatImageView>(R.id.iv_mask).setImageResource(R.mipmap.e_ic_mask_normal)
            requireView().findViewById<ConstraintLayout>(R.id.fl_crop_main_fun_content).visibility = View.VISIBLE
            requireView().findViewById<ConstraintLayout>(R.id.cl_mask).visibility = View.GONE
            requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility = View.GONE

            currentOptMode = 4 //blend alpha
            // The slider is synced back to blend alpha using the inverse of the 2.55 factor.
            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.alphaSize ?: 0f) / 2.55f)
        }

        // fl_mask is shown from the old maskShown value and the flag is then inverted. Both
        // callers pass !maskShown, so the flag and the isMaskMode argument stay in step.
        requireView().findViewById<FrameLayout>(R.id.fl_mask).visibility = if (!maskShown) View.VISIBLE else View.GONE
        maskShown = !maskShown
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Only RESULT_OK is handled. A cancelled VIP page or picker changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            //获取vip页面结果返回结果
            if (requestCode == vipRequestCode) {
                // VIP status is checked again because the VIP page can return RESULT_OK without a
                // subscription.
                if (BaseContext.instance.isVip()) {
                    clickMaterial(materialAdapter?.getItem(selectedIndex), selectedIndex)
                }
            } else if (requestCode == galleryRequestCode && intent != null) {
                val uri = intent.data

                if (uri != null) {
                    context?.let {
                        // Decoding runs inside the fragment's own launch. The stream is closed by
                        // use. A null stream or a decode error gives null, and the blend is then
                        // left as it is.
                        launch {
                            val bitmap = try {
                                it.contentResolver.openInputStream(uri)?.use { stream ->
                                    BitmapFactory.decodeStream(stream)
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                null
                            }
                            if (bitmap != null) {
                                updateBlendMode(bitmap)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 0 size, 1 feather, 2 offset, 3 mask alpha, 4 blend alpha. It starts at 4 because the screen
     * opens outside mask mode.
     */
    var currentOptMode: Int = 4

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentSwitchInterface) {
            fragmentSwitcher = context
        }
    }

    /**
     * Back steps are undone in this order: an open shape panel, then mask mode, then the material
     * panel, then closing the fragment.
     */
    override fun onBackPressed() {
        if (childFragmentManager.backStackEntryCount > 0) {
            childFragmentManager.popBackStack()
            // After the shape panel closes in mask mode, the shape is merged into the mask with
            // the eraser selected. The mask button and slider row hidden by the cl_shape click are
            // shown again.
            if (maskShown) {
                fusionView?.currentFun = FusionView.Fun.ERASER
                requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).let {
                    selectMaskItem(it)
                }
                fusionView?.shapeToMask()
                fusionView?.refresh()
                requireView().findViewById<AppCompatImageView>(R.id.iv_mask).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_options_seek_bar).visibility = View.VISIBLE
            }
            return
        }
        if (maskShown) {
            toggleMaskMode(!maskShown)
            return
        }

        // The material panel opened from cl_content is closed, and back and export come back.
        if (requireView().findViewById<ConstraintLayout>(R.id.cl_material).visibility == View.VISIBLE) {
            requireView().findViewById<ConstraintLayout>(R.id.cl_material).visibility = View.GONE
            requireView().findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.iv_export).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.tv_group_name).visibility = View.GONE
        } else {
            if (childFragmentManager.backStackEntryCount > 1) {
                childFragmentManager.popBackStack()
            } else {
                // Logs the close and asks the host to hide this fragment.
                context?.analysis(R.string.anal_editor, R.string.anal_double_exposure, R.string.anal_page_close)
                fragmentSwitcher?.hideFragment()
            }
        }
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The mask button and slider row are hidden while the shape panel is open. Its close
            // listener goes through onBackPressed, so the panel is popped and the shape is merged
            // in the same way as with a back press.
            R.id.cl_shape -> {
                requireView().findViewById<AppCompatImageView>(R.id.iv_mask).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_options_seek_bar).visibility = View.GONE
                EditorShapeFragment.newInstance().apply {
                    setOnCloseListener {
                        this@DoubleExposureFragment.onBackPressed()
                    }
                    setOnShapeUpdateListener {
                        // Each shape update switches FusionView to SHAPE_MOVE before the new shape
                        // mask is applied.
                        fusionView?.currentFun = FusionView.Fun.SHAPE_MOVE
                        fusionView?.setShapeMask(it)
                        fusionView?.refresh()
                    }
                }.apply {
                    // Added to the child back stack, so childFragmentManager.backStackEntryCount
                    // in onBackPressed sees the panel.
                    this@DoubleExposureFragment.childFragmentManager.beginTransaction()
                        .add(R.id.fl_shape_fragment_container, this, null)
                        .addToBackStack("ShapeFragment")
                        .commitAllowingStateLoss()
                }
            }
            R.id.iv_tutorial -> {
                TutorialServiceWrap.showTutorial(parentFragmentManager,"Fusion_tutorial")
            }
            R.id.iv_child_back, R.id.iv_back -> {
                onBackPressed()
            }
            // The FusionView result replaces the source of background layer 0. Adjust params are
            // reset to a new AdjustParams, a step is recorded with the current layers, and the
            // editor refreshes. The fragment closes even when save returns null.
            R.id.iv_export -> {
                context?.analysis(R.string.anal_editor, R.string.anal_double_exposure, R.string.anal_save_click1)
                editorView?.let { editor ->
                    val result = editor.layers[0] as BackgroundLayer

                    //刷新原始图
                    fusionView?.save()?.let {
                        result.updateSourceBitmap(it)
                        result.adjustParams.set(AdjustParams())
                        editor.addStepItem(editor.layers, false)
                        editor.refresh()
                    }
                }

                if (childFragmentManager.backStackEntryCount > 1) {
                    childFragmentManager.popBackStack()
                } else {
                    fragmentSwitcher?.hideFragment()
                }
            }
            // Opens the material panel and hides back and export. onBackPressed reverses these
            // changes while the panel is visible.
            R.id.cl_content -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_material).visibility = View.VISIBLE
                requireView().findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.GONE
                requireView().findViewById<AppCompatImageView>(R.id.iv_export).visibility = View.GONE
                (requireView().findViewById<View>(R.id.tv_group_name) as? AppCompatTextView)?.setBold(true)
            }
            R.id.iv_mask -> { //遮罩按钮
                context?.analysis(R.string.anal_double_exposure_1)
                // Fires the same toggle as a back press in mask mode, with the inverted flag.
                toggleMaskMode(!maskShown)
            }
            R.id.cl_options -> { //弹窗
                if (optWindowShowing) {
                    optWindow?.dismiss()
                    return
                }
                // Each popup row sets currentOptMode, swaps the options icon and shows the current
                // tool's value on the slider, using the inverse of the factor in
                // onProgressChanged.
                val rootView = LayoutInflater.from(context).inflate(R.layout.e_window_pop_opt, null)
                rootView.findViewById<ConstraintLayout>(R.id.cl_size).setOnClickListener {
                    optWindow?.dismiss()
                    currentOptMode = 0
                    when (fusionView?.currentFun) {
                        FusionView.Fun.ERASER -> {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(fusionView?.maskEraserBrushSize ?: 0f)
                        }
                        FusionView.Fun.RESTORE -> {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(fusionView?.maskRestoreBrushSize ?: 0f)
                        }
                        else -> {
                        }
                    }
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).setImageResource(R.drawable.e_ic_pop_size)
                }
                rootView.findViewById<ConstraintLayout>(R.id.cl_feather).setOnClickListener {
                    optWindow?.dismiss()
                    currentOptMode = 1
                    when (fusionView?.currentFun) {
                        FusionView.Fun.ERASER -> {
                            // Feather is shown as value × 2.5. For example, 16 gives progress 40.
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskEraserFeatherSize ?: 0f) * 2.5f) //羽化最大40， 为了和合成一致
                        }
                        FusionView.Fun.RESTORE -> {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskRestoreFeatherSize ?: 0f) * 2.5f) //羽化最大40， 为了和合成一致
                        }
                        else -> {
                        }
                    }
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).setImageResource(R.drawable.e_ic_pop_feather)
                }
                rootView.findViewById<ConstraintLayout>(R.id.cl_offset).setOnClickListener {
                    optWindow?.dismiss()
                    currentOptMode = 2
                    when (fusionView?.currentFun) {
                        FusionView.Fun.ERASER -> {
                            // Offset is shown as value / 2. For example, 60 gives progress 30.
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.eraserOffset ?: 0f) / 2.0f)
                        }
                        FusionView.Fun.RESTORE -> {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.restoreOffset ?: 0f) / 2.0f)
                        }
                        else -> {
                        }
                    }

                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).setImageResource(R.drawable.e_ic_pop_offset)
                }
                rootView.findViewById<ConstraintLayout>(R.id.cl_alpha).setOnClickListener {
                    optWindow?.dismiss()
                    currentOptMode = 3
                    when (fusionView?.currentFun) {
                        FusionView.Fun.ERASER -> {
                            // Alpha is shown as value / 2.55. For example, 255 gives progress 100.
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskEraserAlphaSize ?: 255f) / 2.55f)
                        }
                        FusionView.Fun.RESTORE -> {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskRestoreAlphaSize ?: 255f) / 2.55f)
                        }
                        else -> {
                        }
                    }
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon).setImageResource(R.drawable.e_ic_pop_alpha)
                }
                // These rows come from the shared popup layout and are hidden because this screen
                // has no matching setting.
                rootView.findViewById<ConstraintLayout>(R.id.cl_trans).visibility = View.GONE
                rootView.findViewById<ConstraintLayout>(R.id.cl_blur).visibility = View.GONE
                rootView.findViewById<ConstraintLayout>(R.id.cl_tol).visibility = View.GONE

                // Measured with unspecified specs, so the popup gets its natural size before it is
                // shown.
                rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val width = rootView.measuredWidth
                val height = rootView.measuredHeight
                optWindow = PopupWindow(rootView, width, height)

                optWindow?.isOutsideTouchable = true
                optWindow?.isFocusable = true
                // The background together with outsideTouchable and focusable lets a tap outside
                // or the back key dismiss the popup. The dismiss listener then resets optWindowShowing.
                optWindow?.setBackgroundDrawable(BitmapDrawable())
                optWindow?.setOnDismissListener {
                    optWindowShowing = false
                }
                // Outside RTL, the y offset subtracts the popup height and the anchor height, so
                // the popup sits above cl_options. For example, a 300px popup over a 120px anchor
                // gets -420. In RTL the offset is 0 and the popup drops below.
                optWindow?.showAsDropDown(requireView().findViewById<ConstraintLayout>(R.id.cl_options), 0, if (AppUtil.isRtl) 0 else -(rootView.measuredHeight + requireView().findViewById<ConstraintLayout>(R.id.cl_options).height), Gravity.CENTER)
                optWindowShowing = true
            }
            // Controls are disabled and the loading view is shown until the cut finishes. Success
            // and error both restore the icon, hide the loading view and enable the controls
            // again.
            R.id.cl_auto -> { //智能抠图，按钮已去掉。
                setViewsEnabled(false)
                requireView().findViewById<View>(R.id.view_loading)?.visibility = View.VISIBLE
                compositeDisposable?.add(
                    viewModel.tlSmartCut(blendBitmap!!)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnError {
                            it.printStackTrace()
                        }
                        .subscribe({
                            // A non-null result is handed to fusionView.auto. A null result still
                            // resets the UI.
                            it?.let { bitmap -> fusionView?.auto(bitmap) }
                            requireView().findViewById<AppCompatImageView>(R.id.iv_auto).setImageResource(R.drawable.e_de_auto_matic)
                            requireView().findViewById<View>(R.id.view_loading)?.visibility = View.GONE
                            setViewsEnabled(true)
                        }, {
                            requireView().findViewById<AppCompatImageView>(R.id.iv_auto).setImageResource(R.drawable.e_de_auto_matic)
                            requireView().findViewById<View>(R.id.view_loading)?.visibility = View.GONE
                            setViewsEnabled(true)
                        })
                )
            }
            // Selects the eraser and turns off isShowTouch, then syncs the slider for modes 0 to
            // 3. In mode 4 the slider keeps showing blend alpha.
            R.id.cl_eraser -> { //擦除
                requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).let {
                    selectMaskItem(it)
                }

                fusionView?.currentFun = FusionView.Fun.ERASER
                fusionView?.isShowTouch = false
                when (currentOptMode) {
                    0 -> {  //size
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(fusionView?.maskEraserBrushSize ?: 0f)
                    }
                    1 -> {  //feather
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskEraserFeatherSize ?: 0f) * 2.5f) //羽化最大40， 为了和合成一致
                    }
                    2 -> {  //offset
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.eraserOffset ?: 0f) / 2.0f)
                    }
                    3 -> {  //alpha
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskEraserAlphaSize ?: 255f) / 2.55f)
                    }
                }
                fusionView?.refresh()
            }
            // Same as the eraser branch, for the restore brush, but with isShowTouch turned on.
            R.id.cl_restore -> { //恢复
                requireView().findViewById<ConstraintLayout>(R.id.cl_restore).let {
                    selectMaskItem(it)
                }
                fusionView?.currentFun = FusionView.Fun.RESTORE
                fusionView?.isShowTouch = true

                when (currentOptMode) {
                    0 -> {  //size
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress(fusionView?.maskRestoreBrushSize ?: 0f)
                    }
                    1 -> {  //feather
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskRestoreFeatherSize ?: 0f) * 2.5f) //羽化最大40， 为了和合成一致
                    }
                    2 -> {  //offset
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.restoreOffset ?: 0f) / 2.0f)
                    }
                    3 -> {  //alpha
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar_opt_size).setProgress((fusionView?.maskRestoreAlphaSize ?: 0f) / 2.55f)
                    }
                }
                fusionView?.refresh()
            }
            R.id.cl_reverse -> { //反转
                // Asks the FusionView to reverse; nothing else in the fragment changes.
                fusionView?.reverse()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
