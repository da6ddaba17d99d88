package com.sysalor.editor.fragment.graffiti

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.graffiti.GraffitiMaterialAdapter
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.manager.layoutmanager.ScrollDurationLinearLayoutManager
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.GraffitiLayer
import com.sysalor.editor.viewmodel.graffiti.GrafiitiViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import kotlinx.android.synthetic.main.e_fragment_graffiti.*
import kotlinx.coroutines.delay
import timber.log.Timber

class GraffitiFragment : BaseFragment() {
    companion object {
        const val REQUEST_MORE_GRAFFITI = 2019

        fun newInstance() = GraffitiFragment()
    }

    private var graffitiAdapter: GraffitiMaterialAdapter? = null
    var editorView: EditorView? = null
    private var graffitiLayer: GraffitiLayer? = null
    private var sourceBitmap: Bitmap? = null
    private var colorFragment: ColorFragment? = null
    private var selectedIndex = 0

    private val viewModel by viewModels<GrafiitiViewModel>()

    private var brushType = -1
    private var brushIndex = -1
    private var brushColor = Color.YELLOW
    private var brushSize = 30f
    private var brushWidth:Float = 30f

    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean> = AdServiceWrap.rewardedVideoTipsLauncher(this)


    override fun getLayoutId() = R.layout.e_fragment_graffiti

    override fun initView(rootView: View) {
        // The cached bitmap comes first. The intent URI is decoded only when the cache is empty,
        // and that decode also corrects the image's orientation.
        sourceBitmap = BitmapCache.inputBitmap
        if (sourceBitmap == null) {
            val intentUri = ImageMediaStoreUtil.getIntentUri(activity?.intent)
            if (intentUri != null) {
                sourceBitmap = BitmapUtil.decodeUriAndCorrectDirection(requireContext(), intentUri)
            }
        }
        // finish() does not return from initView, so the setup below still runs. The same
        // usefulness check is repeated before each step that needs sourceBitmap.
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
        }

        iv_back.setOnClickListener { onBackPressed() }
        iv_export.setOnClickListener {
            launch {
                view_loading?.isVisible = true
                // Pending editor work is cancelled before rendering so the exported bitmap matches
                // what the user sees.
                editorView?.cancelAll()
                val bitmap = editorView?.toBitmap()
                if (bitmap != null) {
                    // The graffiti layer is removed only after toBitmap has captured it. The
                    // result travels through BitmapCache.outputBitmap, not through the result
                    // Intent, which stays empty.
                    graffitiLayer?.removeFromEditor()
                    BitmapCache.outputBitmap = bitmap
                    activity?.run {
                        setResult(Activity.RESULT_OK, Intent(),)
                        finish()
                    }
                }
            }
        }
        iv_tutorial.setOnClickListener { releaseTopView ->
            showTutorialPopWindowNoA(releaseTopView,
                R.drawable.e_bg_graffiti_slide,
                R.drawable.e_graffiti_bg,
                R.drawable.e_bg_graffiti_tutorial,
                true)
        }

        // EditorView
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
        } else {
            sourceBitmap?.let {
                editorView = EditorView(requireContext(), it).apply {
                    setAdsorption(false)
                    currFun = EditorView.Fun.GRAFFITI
                }
                fl_editor.addView(editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                editorView?.addLayer(BackgroundLayer(
                    editorView!!,
                    it
                ).init())

                // A blank ARGB_8888 layer the same size as the source keeps stroke coordinates 1:1
                // with source pixels and starts fully transparent.
                val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                graffitiLayer = GraffitiLayer(editorView!!, bitmap).apply {
                    init()
                }
                editorView?.addLayer(graffitiLayer!!)
            }
            // The mode button acts as undo for the editor.
            iv_graffiti_mode.setOnClickListener {
                editorView?.undo()
            }
        }
        // ColorPicker
        colorFragment = ColorFragment().apply {
            setOnColorChangedListener { color ->
                brushColor = color
                graffitiLayer?.setPaintColor(color)
            }
        }
        // replace keeps one ColorFragment in the container when the view is rebuilt.
        childFragmentManager.beginTransaction().replace(R.id.fl_color_picker, colorFragment!!).commit()
        // 切图
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
        } else {
            view_loading?.isVisible = true
            launch {
                sourceBitmap?.run {
                    // EnergyEngine takes its input through shared state. It is reset right after
                    // the cutout is read so the next caller starts clean.
                    EnergyEngine.inputCutoutRGBABitmap = this
                    val cutoutBitmap = EnergyEngine.getCutoutBitmap()
                    EnergyEngine.reset()
                    graffitiLayer?.cutoutBitmap = cutoutBitmap
                }

            }
        }

        // Seek
        seek_bar.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(greatSeekBar: GreatSeekBar, progress: Float, fromUser: Boolean) {
                // brushType values: 0 pattern, 1 brush, 2 dot, 3 light, 4 eraser. At the start
                // value of -1, seek changes reach no layer setter.
                when (brushType) {
                    0 ->{
                        brushSize = progress
                        graffitiLayer?.setPaintPatternSize(brushSize)
                    }
                    1 ->{
                        brushSize = progress
                        graffitiLayer?.setPaintSize(brushSize)
                    }
                    2 ->{
                        brushSize = progress
                        graffitiLayer?.setPaintDotSize(brushSize)
                    }
                    3 ->{
                        brushSize = progress
                        graffitiLayer?.setPaintLightSize(brushSize)
                    }
                    4 ->{
                        brushSize = progress
                        graffitiLayer?.setPaintDotSpacing(brushSize)
                    }

                }
            }

            override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar) {}

            override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar) {}
        })
        // brushType is still -1 here, so this only sets the slider. The performClick at the end of
        // initView picks pattern mode and applies brushSize.
        seek_bar.progress = 30f


        MaterialLocalData.instance.observeMaterialChange(viewLifecycleOwner, arrayOf(MaterialCategory.Graffiti),
            arrayOf(3, 1)
        ) { beforeBean, afterBean, isChanged, needSelect ->
            if (isChanged) {
                // List changes are applied only after the adapter exists. Any selection they
                // request goes through applyMaterialSelection.
                graffitiAdapter?.also { adapter ->
                    viewModel.changeMaterialList(adapter.data, beforeBean, afterBean, rv_graffiti, needSelect) {
                        applyMaterialSelection(true, it, adapter.data[it])
                    }
                }
            }
        }
        // The adapter is seeded with bundled asset items. Remote pages are appended through
        // load-more, which starts preloading 10 items before the end.
        graffitiAdapter = GraffitiMaterialAdapter(viewModel.getGraffitiFromAssets(), R.dimen.x30).apply {
            loadMoreModule.loadMoreView = HorizontalMaterialLoadMoreView()
            loadMoreModule.setOnLoadMoreListener {
                loadMaterials(pageIndex)
            }
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.preLoadNumber = 10
        }
        rv_graffiti.adapter = graffitiAdapter
        rv_graffiti.layoutManager = ScrollDurationLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv_graffiti.addHalfPositionListener(graffitiAdapter){
            pageIndex = it
            loadMaterials(pageIndex)
        }
        graffitiAdapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as MaterialDataItemBean?
            clickMaterialAdapterItem(bean, position)
        }

        cl_material_shop.setOnClickListener {
            val intent = Intent()
            intent.putExtra(EditorConstants.MATERIAL_TYPE, 3)
            builder.service(MaterialService::class.java)?.materialMainActivity(this, intent, REQUEST_MORE_GRAFFITI)
        }
        iv_brush_pattern.setOnClickListener {
            select(it)
            if (brushType != 0){
                brushType = 0
            }
            graffitiLayer?.setPaintMode(GraffitiLayer.PaintMode.PATTERN)
            seek_bar.progress = brushSize
        }
        iv_brush_line.setOnClickListener {
            select(it)
            if (brushType != 1) {
                brushType = 1
            }
            graffitiLayer?.setPaintMode(GraffitiLayer.PaintMode.BRUSH)
            // The slider is set to 60% of the shared brushSize. For example, 30 becomes 18.
            // Pattern mode uses brushSize unscaled.
            seek_bar.progress = (brushSize * 0.6).toFloat()
        }
        iv_brush_dot.setOnClickListener {
            select(it)
            if (brushType != 2) {
                brushType = 2
            }
            graffitiLayer?.setPaintMode(GraffitiLayer.PaintMode.DOT)
            seek_bar.progress = (brushSize * 0.6).toFloat()
        }
        iv_brush_light.setOnClickListener {
            select(it)
            if (brushType != 3) {
                brushType = 3
            }
            graffitiLayer?.setPaintMode(GraffitiLayer.PaintMode.Light)
            seek_bar.progress = (brushSize * 0.6).toFloat()
        }
        iv_brush_eraser.setOnClickListener {
            select(it)
            if (brushType != 4) {
                brushType = 4
            }
            graffitiLayer?.setPaintMode(GraffitiLayer.PaintMode.Eraser)
            seek_bar.progress = (brushSize * 0.6).toFloat()
        }

        // This selects pattern mode as the default brush on entry.
        iv_brush_pattern.performClick()
    }

    // Marks only the given bottom bar item as selected
    private fun select(view: View) {
        cl_bottom_bar?.children?.forEach {
            it.isSelected = it == view
        }
    }

    private fun clickMaterialAdapterItem(bean: MaterialDataItemBean?, position: Int) {
        bean?.let {
            if (it.materialPackageBean?.isDownload == true) {
                // Position 0 opens the custom text dialog instead of selecting directly. The
                // selection is applied once text is entered.
                if (position == 0) {
                    val customTextFragment = GraffitiCustomTextFragment.newInstance()
                    customTextFragment.setOnCustomTextChanged {
                        applyMaterialSelection(true, position, bean)
                    }
                    customTextFragment.show(childFragmentManager, "GraffitiCustomTextDialog")
                } else {
                    // Tapping the item that is already selected does nothing.
                    if (it.materialPackageBean?.materialBeans?.get(0)?.isSelect == true) {
                        return
                    }
                    // The index is kept so the VIP result (request 2020) can reselect the same
                    // item.
                    selectedIndex = position
                    val materialDbBean = it.materialPackageBean?.materialBeans?.get(0)
                    // Only non-VIP users with non-free material reach the lock. Two of its three
                    // callbacks apply the material, and one opens the VIP page.
                    if (!BaseContext.instance.isVip() && materialDbBean?.materialIsFree() != true) {
                        materialDbBean?.showVipByAdLock(
                            { toVip(position, bean) },
                            { applyMaterialSelection(true, position, bean) },
                            { applyMaterialSelection(true, position, bean) }
                        )
                    } else {
                        applyMaterialSelection(true, position, bean)
                    }
                }
            }
        }
    }

    private fun toVip(position: Int, bean: MaterialDataItemBean?) {
        // 2020 must match the request code handled in onActivityResult.
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10118, 2020)
    }

    fun applyMaterialSelection(select: Boolean, position: Int, bean: MaterialDataItemBean?) {
        if (select) {
            graffitiAdapter?.singleSelect(position, rv_graffiti)
        }
        bean?.materialPackageBean?.materialBeans?.get(0)?.let { materialBean ->
            val materialdbBeanId = materialBean.id
            // Only the URL's file name is used, matching how findMaterialPosition compares
            // pictures.
            val picName = UrlUtil.getUrlFileName(materialBean.pic ?: "")
        }
        addMaterialAnal(
            MaterialCategory.Graffiti.name,
            MaterialCategory.Graffiti.categoryid,
            bean?.materialPackageBean?.themeId ?: ""
        )
        // The layer's material is set inside a coroutine rather than directly in the click path.
        launch {
            graffitiLayer?.fu_glitch_id = bean
        }

    }

    fun findMaterialPosition(bgMaterialId: String, bgMaterialPicName: String, adapterData: List<MaterialDataItemBean>, cb: (index: Int) -> Unit) {
        Timber.tag("涂鸦").d("bgMaterialId:$bgMaterialId")
        Timber.tag("涂鸦").d("bgMaterialPicName:$bgMaterialPicName")

        // -1 means no match. The loop does not break, so the last matching item wins.
        var index = -1
        adapterData.forEachIndexed { i, materialBean ->
            val id = materialBean.materialPackageBean?.materialBeans?.get(0)?.id
            val pic = UrlUtil.getUrlFileName(materialBean.materialPackageBean?.materialBeans?.get(0)?.pic?:"")
            Timber.tag("涂鸦").d( "forEach, id:$id")
            Timber.tag("涂鸦").d( "forEach, pic:$pic")

            // An item matches only when both the id and the picture file name of its first
            // material agree.
            if (bgMaterialId == id && bgMaterialPicName == pic) {
                index = i
            }

        }

        cb(index)
    }

    /**
     * Paging starts at 1. pageIndex advances only after a non-empty page, so after a failure the
     * same page is requested again.
     */
    private var pageIndex = 1
    fun loadMaterials(pageNo: Int) {
        compositeDisposable?.add(
            viewModel.getGraffitiMaterials(pageNo).subscribe({
                if (it.isNullOrEmpty()) {
                    // An empty or null page ends load-more for good.
                    graffitiAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    graffitiAdapter?.addData(it)
                    // The first page refreshes the whole list instead of just the inserted range.
                    if (pageNo == 1) {
                        graffitiAdapter?.notifyDataSetChanged()
                    }
                    graffitiAdapter?.loadMoreModule?.loadMoreComplete()
                    pageIndex++
                    graffitiAdapter?.data
                }
            }, {
                graffitiAdapter?.loadMoreModule?.loadMoreFail()
            })
        )
    }

    override fun loadData() {}

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_MORE_GRAFFITI -> {
                    if (intent != null) {
                        val materialRequestData = MaterialRequestData.result(intent)
                        var materialdbBeanId: String = materialRequestData?.materialDbBeanId ?: ""
                        var picName = UrlUtil.getUrlFileName(materialRequestData?.pic ?: "") ?: ""
                        val materialChangeStatus = MaterialLocalData.instance.changeStatusLiveData.value
                        // The material change observer handles this case itself, so selecting here
                        // too would apply the item twice.
                        if (materialChangeStatus != null && materialChangeStatus.isNotifyDataType) {
                            return
                        }
                        // With no pending status, or status type 4 or 2, the status is reset to
                        // normal and the returned material is looked up in the current list.
                        if (materialChangeStatus == null || materialChangeStatus.type == 4 || materialChangeStatus.type == 2) {
                            MaterialLocalData.instance.postNormalChange()
                            graffitiAdapter?.data?.let { adapterData ->
                                findMaterialPosition(materialdbBeanId, picName, adapterData) { index ->
                                    if (index != -1 && materialRequestData?.needSelect == true) {
                                        applyMaterialSelection(true, index, adapterData[index])
                                    }
                                }
                            }
                        }
                    }
                }
                // The item saved in selectedIndex is applied only if the user is VIP after
                // returning.
                2020 -> if (BaseContext.instance.isVip()) {
                    (graffitiAdapter?.getItem(selectedIndex) as MaterialDataItemBean?)?.apply {
                        applyMaterialSelection(true, selectedIndex, this)
                    }
                }
            }
        }
    }

    override fun onBackPressed() {
        context?.analysis(R.string.anal_editor, R.string.anal_graffiti, R.string.anal_page_close)
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        // The hints hide 3 seconds after resume, but only if they are visible at that moment.
        if (tv_mode_hint?.visibility == View.VISIBLE) {
            launch {
                delay(3000)
                tv_mode_hint?.isGone = true
                tv_mode_hint1?.isGone = true
            }
        }
    }

    /**
     * This releases the editor view's resources and is meant to be called by the host.
     */
    fun release() {
        editorView?.release()
    }

}
