/*
 * Runs a photo-mask editing screen. The cached input bitmap becomes the background layer of an
 * EditorView. A chosen shape becomes a second ShapeLayer, which a pattern bitmap, a color and a
 * seek bar then style. Shape and pattern lists load page by page through RxJava calls to the view
 * model, and each non-empty result advances a page counter. A material tap either applies the
 * item, downloads it for VIP users, or sends it through showVipByAdLock; after a successful VIP
 * purchase, onActivityResult replays the tap at the stored position. The mode field decides which
 * panels are visible and how back navigation steps out.
 */
package com.sysalor.editor.fragment.photomask

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.extensions.resToString
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.adapter.photomask.PhotoMaskFunAdapter
import com.sysalor.editor.adapter.photomask.PhotoMaskShapeAdapter
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.ShapeLayer
import com.sysalor.editor.viewmodel.photomask.PhotoMaskViewModel
import com.sysalor.material.util.MaterialCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.launch

class PhotoMaskFragment : BaseFragment() {

    companion object {
        fun newInstance() = PhotoMaskFragment()
    }

    /**
     * Created in initView only when the cached bitmap is usable, so every later access goes
     * through a safe call.
     */
    var editorView: EditorView? = null
    private var inputBitmap: Bitmap? = null

    private var colorFragment: ColorFragment? = null
    var shapeAdapter: PhotoMaskShapeAdapter? = null
    var patternAdapter: ServiceMaterialAdapter? = null
    var photoMaskFunAdapter: PhotoMaskFunAdapter? = null

    /**
     * onActivityResult replays the click at this index after the VIP screen returns with
     * shapeRequestCode; selectPatternPosition plays the same role for patternRequestCode.
     */
    var selectShapePosition = 0
    var selectPatternPosition = 0

    /**
     * These two codes let onActivityResult tell which list started the VIP flow.
     */
    private val shapeRequestCode = 7001
    private val patternRequestCode = 7002

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_photo_mask
    }

    /**
     * 1 shows only the top menu, 2 shows the shape panel and 3 shows the pattern panel;
     * onBackPressed steps from 3 to 2 to 1, and from 1 it finishes the activity.
     */
    private var mode: Int = 1

    /**
     * Each counter holds the next page to request; it grows only after a non-empty successful
     * load, so a failed page is requested again.
     */
    var shapePage: Int = 1
    var patternPage: Int = 1

    val viewModel by viewModels<PhotoMaskViewModel>()

    override fun initView(rootView: View) {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(BackClickListener(this))
        requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener(ExportClickListener(this))

        inputBitmap = BitmapCache.inputBitmap

        // With no usable input the host activity is finished and no editor or background layer is
        // created.
        if (!inputBitmap.isUseful()) {
            activity?.finish()
        } else {
            inputBitmap?.let { bitmap ->
                editorView = EditorView(
                    requireContext(),
                    bitmap,
                    projectPath
                ).also { editorView ->
                    requireView().findViewById<FrameLayout>(R.id.fl_editor).addView(
                        editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                    )
                    editorView.enableZoom = false
                    editorView.isAdsorption = false
                }

                // The background is added before any shape, so it sits at index 0; the shapeLayer
                // getter relies on the shape being at index 1.
                val bgLayer = BackgroundLayer(editorView!!, bitmap).init()
                editorView?.addLayer(bgLayer)
            }
        }

        photoMaskFunAdapter = PhotoMaskFunAdapter(R.layout.e_rv_item_photo_mask_menu, viewModel.photoMaskMenus)
        requireView().findViewById<RecyclerView>(R.id.photo_mask_menu_recycler_view).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.photo_mask_menu_recycler_view).adapter = photoMaskFunAdapter
        photoMaskFunAdapter?.setOnItemClickListener(FunItemClickListener(this))

        // colorpicker
        requireView().findViewById<View>(R.id.iv_child_back).setOnClickListener {
            // The child back button leaves the shape panel and returns to the top menu.
            switchMode(1)
        }
        // Picked colors go straight to the shape layer's bgColor, so they have no effect until a
        // shape has been applied.
        colorFragment = ColorFragment().apply {
            setOnColorChangedListener {
                updateBgColor(it)
            }
        }
        childFragmentManager.commit { replace(R.id.fl_color_picker_only, colorFragment!!) }

        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setOnSeekBarChangeListener(AlphaSeekBarListener(this))
        // The seek bar starts at the midpoint; updateShape makes it visible when the first shape
        // layer is created.
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).progress = 50f

        // shapes
        shapeAdapter = PhotoMaskShapeAdapter(viewModel.getNormalAssetsMaskShapeDatas().toMutableList(), R.dimen.x40).apply {
            // The adapter starts with the local asset shapes, and load-more appends server pages
            // through loadShapeData(shapePage) when one item remains before the end.
            loadMoreModule.preLoadNumber = 1
            loadMoreModule.loadMoreView = HorizontalMaterialLoadMoreView()
            loadMoreModule.setOnLoadMoreListener {
                loadShapeData(shapePage)
            }
            loadMoreModule.isEnableLoadMore = true
            setOnItemClickListener(ShapeItemClickListener(this@PhotoMaskFragment))
        }
        requireView().findViewById<RecyclerView>(R.id.rv_shape).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_shape).adapter = shapeAdapter
        // The group name of the item in the middle of the list is shown while scrolling.
        requireView().findViewById<RecyclerView>(R.id.rv_shape).addHalfPositionListener(shapeAdapter, ShapeGroupNameUpdater(this))

        // Returns from the pattern panel to the shape panel.
        requireView().findViewById<View>(R.id.iv_second_child_back).setOnClickListener {
            switchMode(2)
        }

        // bg
        patternAdapter = ServiceMaterialAdapter(viewModel.normalPhotoMaskShapeItem(), R.dimen.x27).apply {
            loadMoreModule.preLoadNumber = 1
            loadMoreModule.loadMoreView = HorizontalMaterialLoadMoreView()
            loadMoreModule.setOnLoadMoreListener {
                loadPatterns(patternPage)
            }
            loadMoreModule.isEnableLoadMore = true
            setOnItemClickListener(PatternItemClickListener(this@PhotoMaskFragment))
        }
        requireView().findViewById<RecyclerView>(R.id.rv_bg).layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_bg).adapter = patternAdapter
        requireView().findViewById<RecyclerView>(R.id.rv_bg).addHalfPositionListener(patternAdapter, PatternGroupNameUpdater(this))

        // Requests the first pattern page right away; on success patternPage becomes 2, so later
        // load-more calls append.
        loadPatterns(patternPage)

        lifecycleScope.launch {
        }
    }

    override fun loadData() {
    }

    // True while the editor, the seek bar or the loading view is busy
    fun isTouching(): Boolean {
        return editorView?.touching == true
                || view?.findViewById<GreatSeekBar>(R.id.seek_bar)?.touching == true
                || view?.findViewById<View>(R.id.view_loading)?.visibility == View.VISIBLE
    }

    /**
     * Fetches on the IO scheduler and updates the adapter on the main thread. A null or empty page
     * ends load-more for good, and an error marks the load as failed without moving shapePage, so
     * the retry asks for the same page. The disposable goes into compositeDisposable so it can be
     * cleared with the fragment.
     */
    fun loadShapeData(page: Int) {
        val disposable = viewModel.getPhotoMaskShapeLists(page).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ datas ->
                if (datas.isNullOrEmpty()) {
                    shapeAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    shapeAdapter?.addData(datas)
                    shapePage++
                    shapeAdapter?.loadMoreModule?.loadMoreComplete()
                }
            },
                {
                    shapeAdapter?.loadMoreModule?.loadMoreFail()
                },
                {},
                {})
        compositeDisposable?.add(disposable)
    }

    fun loadPatterns(page: Int) {
        val disposable = viewModel.getPhotoMaskPatternLists(page).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ datas ->
                if (datas.isNullOrEmpty()) {
                    patternAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    // Page 1 replaces the initial list rather than appending to it. For example,
                    // the first call with patternPage = 1 swaps out the placeholder, and the next
                    // call with 2 appends.
                    when (patternPage) {
                        1 -> patternAdapter?.setNewInstance(datas.toMutableList())
                        else -> patternAdapter?.addData(datas)
                    }
                    patternPage++
                    patternAdapter?.loadMoreModule?.loadMoreComplete()
                }
            },
                {
                    patternAdapter?.loadMoreModule?.loadMoreFail()
                },
                {},
                {})
        compositeDisposable?.add(disposable)
    }

    /**
     * Mode 2 leaves the color picker's visibility unchanged, while modes 1 and 3 hide it and clear
     * the menu selection.
     */
    fun switchMode(newMode: Int) {
        mode = newMode

        when (mode) {
            1 -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_shape_fun).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_shape_pattern).visibility = View.GONE
                requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).visibility = View.GONE
                photoMaskFunAdapter?.unSelectAll()
            }
            2 -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_shape_fun).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_shape_pattern).visibility = View.GONE
            }
            3 -> {
                requireView().findViewById<ConstraintLayout>(R.id.cl_shape_pattern).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.fl_color_picker_only).visibility = View.GONE
                photoMaskFunAdapter?.unSelectAll()
            }
        }
    }

    /**
     * Decision order for a tap: a downloaded item that is free, or any item for a VIP user, is
     * applied; a VIP user's missing item is downloaded; a non-VIP tap on a downloading item does
     * nothing; everything else goes to the lock flow. For example, isDownload = false, not VIP and
     * free falls into the else branch.
     */
    fun clickPatternAdapterItem(bean: MaterialDataItemBean?, position: Int) {
        bean ?: return
        // Only the first material bean of the package is checked for selection and free status, so
        // materialBeans must be non-empty; tapping the selected pattern is ignored.
        if (bean.materialPackageBean?.materialBeans?.get(0)?.isSelect == true) {
            return
        }
        val isFree = bean.materialPackageBean?.materialBeans?.get(0)?.materialIsFree() ?: false
        when {
            bean.materialPackageBean?.isDownload == true && (isFree || BaseContext.instance.isVip) -> {
                usePatternMaterial(bean, position)
            }
            bean.materialPackageBean?.isDownload == false && BaseContext.instance.isVip -> {
                downloadMaterial(patternAdapter, bean, R.string.anal_photo_mask_material_pattern.resToString(), position)
            }
            // This empty branch is reached only by non-VIP users, and it keeps a tap during a
            // download out of the lock flow.
            bean.materialPackageBean?.isDownload == false && bean.isDownloading -> {

            }
            else -> {
                val materialPackageBean = bean.materialPackageBean
                // showVipByAdLock receives separate actions for a plain click, a rewarded ad and
                // the VIP path, each carrying the package, item and position.
                materialPackageBean?.materialBeans?.get(0)?.showVipByAdLock(
                    PatternItemClickAction(materialPackageBean, bean, this, position, bean),
                    PatternRewardedAdAction(materialPackageBean, this, position, bean),
                    PatternVipAction(bean, this, position, bean)
                )
            }
        }
    }

    /**
     * Unlike patterns, tapping the already selected shape opens the shape panel (mode 2). There is
     * no downloading branch, so a non-VIP tap on a downloading shape reaches the lock flow.
     */
    fun clickShapeAdapterItem(bean: MaterialDataItemBean?, position: Int) {
        bean ?: return
        if (bean.materialPackageBean?.materialBeans?.get(0)?.isSelect == true) {
            switchMode(2)
            return
        }
        val isFree = bean.materialPackageBean?.materialBeans?.get(0)?.materialIsFree() ?: false
        when {
            bean.materialPackageBean?.isDownload == true && (isFree || BaseContext.instance.isVip) -> {
                useShapeMaterial(bean, position)
            }
            bean.materialPackageBean?.isDownload == false && BaseContext.instance.isVip -> {
                downloadMaterial(shapeAdapter, bean, R.string.anal_photo_mask_material_shape.resToString(), position)
            }
            else -> {
                val materialPackageBean = bean.materialPackageBean
                materialPackageBean?.materialBeans?.get(0)?.showVipByAdLock(
                    ShapeItemClickAction(materialPackageBean, bean, this, bean, position),
                    ShapeRewardedAdAction(materialPackageBean, this, bean, position),
                    ShapeVipAction(bean, this, bean, position)
                )
            }
        }
    }

    fun toVip(bean: MaterialDataItemBean, position: Int) {
        // The result comes back through onActivityResult under shapeRequestCode, and the click is
        // replayed at selectShapePosition rather than at this position.
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10109, shapeRequestCode)
    }

    fun patternToVip(bean: MaterialDataItemBean, position: Int) {
        // The result returns under patternRequestCode and replays the click at
        // selectPatternPosition.
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10108, patternRequestCode)
    }

    /**
     * The adapter selection happens before the null check, so a null bean still moves the
     * highlight but logs nothing and fetches no bitmap.
     */
    fun useShapeMaterial(bean: MaterialDataItemBean?, position: Int) {
        shapeAdapter?.singleSelect(position, requireView().findViewById(R.id.rv_shape))
        bean?.materialPackageBean?.let {
            addMaterialAnal(MaterialCategory.SHAPE.name, it.categoryId ?: MaterialCategory.SHAPE.categoryid, it.themeId)
        }
        // No schedulers are set here, so threading follows the Observable that getShapeBitmap
        // returns; errors are ignored and the layer stays unchanged.
        val disposable = viewModel.getShapeBitmap(bean ?: return).subscribe({ bitmap ->
            updateShape(bitmap)
        },
            {

            },
            {},
            {})
        compositeDisposable?.add(disposable)
    }

    /**
     * Logs usage under the Fusion category, then sets the pattern fill.
     */
    fun usePatternMaterial(bean: MaterialDataItemBean, position: Int) {
        patternAdapter?.singleSelect(position, requireView().findViewById(R.id.rv_bg))
        bean.materialPackageBean?.let {
            addMaterialAnal(MaterialCategory.Fusion.name, it.categoryId ?: MaterialCategory.Fusion.categoryid, it.themeId)
        }
        val disposable = viewModel.getShapeBitmap(bean).subscribe(
            { bitmap ->
                updateShapePattern(bitmap)
                // Clears the color picker's selection so that only the pattern appears as the
                // active fill.
                colorFragment?.unSelectAll()
            },
            {

            },
            {},
            {})
        compositeDisposable?.add(disposable)
    }

    /**
     * Starts the download only if one is not already running. The item is redrawn when the
     * subscription starts, on error and on completion, so its row can reflect the download state.
     * The material is not applied when the download finishes; it takes another tap.
     */
    fun downloadMaterial(adapter: ServiceMaterialAdapter?, bean: MaterialDataItemBean, anal: String, position: Int) {
        if (bean.isDownloading) {
            return
        }
        val disposable = viewModel.downloadShape(bean, anal)
            .doOnSubscribe {
                adapter?.notifyItemChanged(position)
            }
            .subscribe(
                {

                },
                {
                    adapter?.notifyItemChanged(position)
                },
                {
                    adapter?.notifyItemChanged(position)
                }
            )
        compositeDisposable?.add(disposable)
    }

    /**
     * Returns null when fewer than two layers exist or when index 1 holds something other than a
     * ShapeLayer.
     */
    val shapeLayer: ShapeLayer?
        get() {
            val layers = editorView?.layers
            return if (layers.isNullOrEmpty() || layers.size < 2) null else layers[1] as? ShapeLayer
        }

    fun reverse() {
        shapeLayer?.reverse()
    }

    /**
     * The change reaches the screen only after refresh, and it is skipped silently when no shape
     * layer exists.
     */
    fun updateBgColor(color: Int) {
        shapeLayer?.bgColor = color
        editorView?.refresh()
    }

    /**
     * The first shape creates the layer, locks the editor and reveals the alpha seek bar; later
     * shapes only swap the bitmap of the existing layer.
     */
    private fun updateShape(bitmap: Bitmap) {
        val editor = editorView ?: return
        var shapeLayer = this.shapeLayer
        if (shapeLayer == null) {
            shapeLayer = ShapeLayer(editor, bitmap).init()
            editorView?.addLayer(shapeLayer)
            editorView?.isLocked = true
            view?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
        } else {
            shapeLayer.updateBitmap(bitmap)
        }
    }

    private fun updateShapePattern(bitmap: Bitmap) {
        shapeLayer?.patternBitmap = bitmap
        editorView?.refresh()
    }

    /**
     * Evaluated once per fragment instance, so each instance gets its own directory under the
     * app's files dir, named with the creation time in milliseconds.
     */
    private val projectPath: String =
        EditorLib.getContext().filesDir.absolutePath + "/project-photo-mask/" + System.currentTimeMillis()
            .toString()

    var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? = null

    /**
     * Created during construction, so the launcher exists before any lifecycle callback runs.
     */
    init {
        rewardedAdLauncher = AdServiceWrap.rewardedVideoTipsLauncher(this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The click is replayed only for a successful result when the user is now VIP, so the
        // replay takes the apply or download branch instead of the lock flow again.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == shapeRequestCode) {
                if (BaseContext.instance.isVip) {
                    clickShapeAdapterItem(shapeAdapter?.getItem(selectShapePosition), selectShapePosition)
                }
            } else if (requestCode == patternRequestCode) {
                if (BaseContext.instance
                        .isVip
                ) {
                    clickPatternAdapterItem(patternAdapter?.getItem(selectPatternPosition), selectPatternPosition)
                }
            }
        }
    }

    /**
     * Any mode other than 1, 2 or 3 ignores the back press.
     */
    override fun onBackPressed() {
        when (mode) {
            1 -> {
                context?.analysis(R.string.anal_editor, R.string.anal_photo_mask, R.string.anal_page_close)
                activity?.finish()
            }
            2 -> {
                switchMode(1)
            }
            3 -> {
                switchMode(2)
            }
            else -> {
            }
        }
    }

    override fun onDestroyView() {
        // Releases the editor before the base class tears down the view.
        release()
        super.onDestroyView()
    }

    fun release() {
        editorView?.release(false)
    }
}
