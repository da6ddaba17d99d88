/*
 * Composites a downloadable atmosphere material over the input photo inside an EditorView and lets
 * the user tune the result. initView builds the editor with a background layer taken from
 * BitmapCache.inputBitmap and sets up a paged horizontal material list. A tap on a downloaded item
 * passes the VIP or ad gate and reaches clickUseAtmosphereMaterial, which fetches the material
 * bitmap and adds or updates the AtmosphereLayer at layer index 1. Tapping the already-selected
 * atmosphere item again switches to adjust status 2, where the seek bar edits that layer's hue,
 * portrait mask or alpha according to seekMode. selectedId, selectedFileName, needScroll and
 * needSelect carry a pending selection from the launch arguments or the material center result
 * into selectItem, which runs after every successful page load. Export saves the editor into
 * BitmapCache.outputBitmap off the main thread, and onDestroyView clears the project and recycles
 * the bitmaps.
 */
package com.sysalor.editor.fragment.atmosphere

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.extensions.resToString
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.adapter.atmosphere.AtmosphereMaterialAdapter
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.manager.layoutmanager.ScrollDurationLinearLayoutManager
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.AtmosphereLayer
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.viewmodel.atmosphere.AtmosphereViewModel
import com.sysalor.material.MaterialOptions
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import kotlinx.android.synthetic.main.e_fragment_atmosphere.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class AtmosphereFragment : BaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment, so it lives as long as the fragment instance does.
     */
    val viewModel by viewModels<AtmosphereViewModel>()

    companion object {

        // Bundle key for the serialized jump data; initView reads it back with a safe cast, so a
        // missing or wrong-typed value just leaves jumpData null.
        const val MATERIAL_DATA = "MATERIAL_DATA"

        fun newInstance() = AtmosphereFragment()

        // With jump data, initView marks that material as the scroll target, and the first
        // loadMaterials call fetches by its theme id instead of by page.
        fun newInstance(editorMaterialJumpData: EditorMaterialJumpData) =
            AtmosphereFragment().apply {
                val bundle = Bundle()
                bundle.putSerializable(MATERIAL_DATA, editorMaterialJumpData)
                arguments = bundle
            }
    }

    /**
     * 当前分页
     */
    var page = 1

    /**
     * 当前编辑状态, 默认编辑状态 (1: 编辑, 2: 调整)
     */
    internal var currentStatus = 1

    /**
     * 当前SeekBar操作模式, 默认透明度 (11: 色相, 12: 人像, 13: 透明度, 15: 闪烁)
     */
    var seekMode = 13

    /**
     * Stays null until initView, so every caller goes through safe calls.
     */
    var materialAdapter: AtmosphereMaterialAdapter? = null

    /**
     * Identity of the material to find in the list; selectItem matches on equal id plus a file
     * name contained in this name, both taken from the first material bean of a package.
     */
    private var selectedId: String = ""
    private var selectedFileName: String = ""

    /**
     * Category id of the last applied material, or 0 when the package has none.
     */
    var selectMaterialsType: Int = 0
    /**
     * One-shot flag: selectItem scrolls to the matched item once and then clears it.
     */
    private var needScroll = false
    /**
     * When true, selectItem marks the matched item selected and clears isSelect on all the others;
     * when false, it leaves selection alone.
     */
    private var needSelect = false

    /**
     * 编辑view
     */
    var editorView: EditorView? = null

    /**
     * 输入原始图片
     */
    private var inputBitmap: Bitmap? = null

    /**
     * 抠图图片
     */
    var cutBitmap: Bitmap? = null

    /**
     * Only non-null until the first successful non-empty load; loadMaterials sets it back to null
     * so later loads page normally.
     */
    var jumpData: EditorMaterialJumpData? = null

    /**
     * project path
     */
    private val projectPath: String =
        EditorLib.getContext().filesDir.absolutePath + "/project-atmosphere/" + System.currentTimeMillis()

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_atmosphere
    }

    /**
     * Intentionally empty; the material list is loaded from initView instead.
     */
    override fun loadData() {

    }

    override fun initView(rootView: View) {
        iv_back.setOnClickListener(this)
        iv_export.setOnClickListener(this)
        iv_second_child_back.setOnClickListener(this)

        cl_hue.setOnClickListener(this)
        cl_portrait.setOnClickListener(this)
        cl_opacity.setOnClickListener(this)

        cl_material_shop.setOnClickListener(this)

        // When the cached input is not usable the activity is finished and editorView stays null,
        // so every later editor call becomes a no-op through safe calls.
        inputBitmap = BitmapCache.inputBitmap
        if (!inputBitmap.isUseful()) {
            activity?.finish()
        } else {
            inputBitmap?.let {
                editorView = EditorView(requireContext(), it, projectPath)
                fl_editor.addView(editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                // 长按与抬起事件
                editorView?.onLongPressListener = {
                    editorView?.touching = true
                    editorView?.refresh()
                }
                editorView?.onUpOrCancelListener = {
                    editorView?.touching = false
                    editorView?.refresh()
                }

                // 关闭放大缩小
                editorView?.enableZoom = false

                // 添加背景层
                editorView?.addLayer(BackgroundLayer(editorView!!, it).init())
            }
        }

        // A jump target is scrolled to but not marked selected (needScroll true, needSelect false)
        // once the matching item shows up in a loaded page.
        arguments?.let {
            jumpData = it.getSerializable(MATERIAL_DATA) as? EditorMaterialJumpData
            jumpData?.let { data ->
                selectedId = data.materialDbBeanId
                selectedFileName = UrlUtil.getUrlFileName(data.pic) ?: ""

                needScroll = true
                needSelect = false
            }
        }

        // material category change
        MaterialLocalData.getInstance().observeMaterialChange(
            viewLifecycleOwner,
            arrayOf(
                MaterialCategory.SMART_ATMOSPHERE,
                MaterialCategory.ATMOSPHERE
            ),
            arrayOf(3, 1)
        ) {
            // 素材变化后从第一页重新加载
            page = 1
            materialAdapter?.setList(viewModel.normalItem())
            loadMaterials(page)
        }

        // 初始化材质列表
        materialAdapter = AtmosphereMaterialAdapter(
            viewModel.normalItem(),
            R.dimen.x30
        ).apply {
            loadMoreModule.loadMoreView = HorizontalMaterialLoadMoreView()
            // Load-more requests the current page value, which loadMaterials only advances after a
            // successful non-empty page.
            loadMoreModule.setOnLoadMoreListener {
                loadMaterials(page)
            }
            loadMoreModule.preLoadNumber = 10
        }
        // Runs before the adapter is attached to the RecyclerView; results arrive later on the
        // main thread.
        loadMaterials(page)

        // 初始化材质列表
        recycler_view.layoutManager = ScrollDurationLinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.adapter = materialAdapter
        // Keeps the group name label in step with the item at the list's half position while
        // scrolling.
        recycler_view.addHalfPositionListener(materialAdapter) { position ->
            tv_material_group_name.text =
                materialAdapter?.getItemOrNull(position)?.materialPackageBean?.themePackageDescription
        }

        materialAdapter?.setOnItemClickListener { _, _, position ->
            clickMaterialAdapterItem(materialAdapter?.getItemOrNull(position), position)
        }

        seek_bar.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(greatSeekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Each progress change goes to whichever property the current seekMode names.
                updateSeekValue(progress, seekMode)
            }

            override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar?) {
            }
        })

        seek_bar?.setProgress(0f, 100f)

        lifecycleScope.launch {
        }
    }

    /**
     * 点击素材列表项
     */
    fun clickMaterialAdapterItem(materialDataItemBean: MaterialDataItemBean?, position: Int) {
        // Ignores null items and packages that are not downloaded; only the first material bean of
        // a package is used.
        if (materialDataItemBean == null) {
            return
        }
        if (materialDataItemBean.materialPackageBean?.isDownload != true) {
            return
        }
        val selectedBean = materialDataItemBean.materialPackageBean?.materialBeans?.get(0)
        // A second tap on the selected item only opens the adjust panel for the ATMOSPHERE
        // category; other categories fall through to the return with no change.
        if (selectedBean != null && selectedBean.isSelect) {
            // 再次点击已选中的氛围素材, 进入调整状态
            if (materialDataItemBean.materialPackageBean?.categoryId == MaterialCategory.ATMOSPHERE.categoryid) {
                setCurrentStatus(2)
            }
            return
        }
        val materialDbBean = materialDataItemBean.materialPackageBean?.materialBeans?.get(0)
        // VIP users and free materials apply at once; otherwise showVipByAdLock gets three
        // callbacks, the first opening the VIP screen and the other two applying the material.
        if (BaseContext.instance.isVip() || (materialDbBean != null && materialDbBean.materialIsFree())) {
            clickUseAtmosphereMaterial(true, position, materialDataItemBean)
        } else {
            materialDbBean?.showVipByAdLock(
                { toVip(position, materialDataItemBean) },
                { clickUseAtmosphereMaterial(true, position, materialDataItemBean) },
                { clickUseAtmosphereMaterial(true, position, materialDataItemBean) }
            )
        }
    }

    fun toVip(position: Int, materialDataItemBean: MaterialDataItemBean?) {
        // Starts the subscription screen for a result through the VIP service wrap.
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10080, 6779)
    }

    /**
     * 根据SeekBar模式更新图层参数
     */
    fun updateSeekValue(v: Int, mode: Int) {
        // Hue is stored scaled to a fraction, so progress 50 becomes hueValue 0.5f; portrait and
        // opacity store the raw progress, so 128 becomes alphaValue 128f. The labels always show
        // the raw integer, and without an atmosphere layer only the refresh and the label take
        // effect.
        when (mode) {
            11 -> {
                val value = v / 100f
                getAtmosphereLayer()?.hueValue = value
                editorView?.refresh()
                tv_hue_value?.text = "$v"
            }
            12 -> {
                getAtmosphereLayer()?.pMaskValue = v.toFloat()
                editorView?.refresh()
                tv_portrait_value?.text = "$v"
            }
            13 -> {
                getAtmosphereLayer()?.alphaValue = v.toFloat()
                editorView?.refresh()
                tv_opacity_value?.text = "$v"
            }
            15 -> {
                Timber.d("整智能素材 闪烁 ")
            }
        }
    }

    /**
     * 点击使用材质
     */
    fun clickUseAtmosphereMaterial(
        singleSelect: Boolean,
        position: Int,
        bean: MaterialDataItemBean
    ) {
        // Callers pass true to let the adapter move the single selection to this position.
        if (singleSelect) {
            materialAdapter?.singleSelect(position, recycler_view)
        }
        // Recording the identity lets selectItem find this item again after the list reloads.
        bean.materialPackageBean?.materialBeans?.get(0)?.let {
            selectedId = it.id ?: ""
            selectedFileName = UrlUtil.getUrlFileName(it.pic ?: "") ?: ""
        }

        selectMaterialsType = bean.materialPackageBean?.categoryId ?: 0

        seek_bar?.isVisible = true
        // If the view model returns no bitmap, nothing is applied. A missing fusionParameter
        // defaults to "2", which updateAtmosphere turns into SCREEN.
        launch {
            viewModel.getAtmosphereBitmap(bean)?.let {
                val fusionParameter = bean.materialPackageBean?.materialBeans?.get(0)?.fusionParameter ?: "2"
                updateAtmosphere(fusionParameter, it)
            }
        }
    }

    /**
     * 应用混合模式
     */
    private fun updateAtmosphere(materialMode: String, bitmap: Bitmap) {
        // Only "6" selects OVERLAY; every other value, including the default "2", blends with
        // SCREEN.
        val mode = if (materialMode == "6") {
            PorterDuff.Mode.OVERLAY
        } else {
            PorterDuff.Mode.SCREEN
        }
        val editorView = editorView ?: return
        var layer = getAtmosphereLayer()
        // The first applied material creates the layer, locks the editor and shows the seek bar;
        // later materials reuse the same layer and only swap its blend mode and bitmap.
        if (layer == null) {
            layer = AtmosphereLayer(editorView, bitmap)
                .init().apply {
                    setBlendMode(mode)
                }
            this.editorView?.addLayer(layer)
            this.editorView?.isLocked = true
            seek_bar?.isVisible = true
            refreshEditor()
        } else {
            layer.setBlendMode(mode)
            layer.updateBitmap(bitmap)
            refreshEditor()
        }
    }


    /**
     * 获取 AtmosphereLayer
     */
    fun getAtmosphereLayer(): AtmosphereLayer? {
        // Returns the layer at index 1 only when there are at least two layers and that one is an
        // AtmosphereLayer; this depends on initView putting the background layer at index 0.
        return editorView?.layers?.let {
            if (it.isNullOrEmpty() || it.size < 2) {
                return@let null
            } else {
                it[1] as? AtmosphereLayer
            }
        }
    }


    fun refreshEditor() {
        // Sets touching for one second after each change and then clears it on the main thread;
        // onClick refuses clicks during that window. The timer is held in compositeDisposable so
        // it is cleared with the other subscriptions.
        editorView?.touching = true
        editorView?.refresh()
        compositeDisposable?.add(
            Observable.timer(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    editorView?.touching = false
                    editorView?.refresh()
                })
    }


    fun selectAdjustItem(id: Int) {
        // All three options are deselected first so exactly one ends up selected; seekMode is then
        // switched so later progress goes to the right layer property.
        cl_hue.isSelected = false
        cl_opacity.isSelected = false
        cl_portrait.isSelected = false
        when (id) {
            // 色相
            R.id.cl_hue -> {
                cl_hue.isSelected = true
                seekMode = 11
                // The seek bar restores the layer's current value, shown as hue × 100, with 0 when
                // there is no layer.
                seek_bar?.setProgress(0.5f, (getAtmosphereLayer()?.hueValue ?: 0f) * 100)
            }
            // 人像
            R.id.cl_portrait -> {
                // The portrait cut runs only while cutBitmap is null, so a successful cut is
                // reused. Because map comes after observeOn, the mutable ARGB_8888 copy is made on
                // the main thread. On error the loading view hides and cutBitmap stays null, so
                // the next tap tries again.
                inputBitmap?.apply {
                    if (isUseful() && cutBitmap == null) {
                        view_loading?.isVisible = true
                        // The layer is read before the async cut starts, so the result goes to
                        // whichever layer existed at the time of the tap.
                        val layer = getAtmosphereLayer()

                        compositeDisposable?.add(
                            viewModel
                                .tlSmartCut(this)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .map {
                                    it.copy(Bitmap.Config.ARGB_8888, true)
                                }
                                .subscribe({
                                    cutBitmap = it
                                    layer?.setCutBitmap(it)
                                    view_loading?.isVisible = false
                                    editorView?.refresh()
                                }, {
                                    it.printStackTrace()
                                    view_loading?.isVisible = false
                                })
                        )
                    }
                }
                // The mode switches right away, even while the cut is still pending.
                cl_portrait.isSelected = true
                seekMode = 12
                seek_bar?.setProgress(0f, getAtmosphereLayer()?.pMaskValue ?: 0f)
            }
            // 透明度
            R.id.cl_opacity -> {
                cl_opacity.isSelected = true
                seekMode = 13
                // Opacity defaults to 255 when no atmosphere layer exists yet.
                seek_bar?.setProgress(0f, getAtmosphereLayer()?.alphaValue ?: 255f)
            }
        }
    }


    /**
     * Status 1 shows back and export and hides the adjust panel; status 2 does the reverse and
     * always starts on opacity. Any other value is only stored.
     */
    fun setCurrentStatus(status: Int) {
        currentStatus = status
        when (status) {
            1 -> {
                cl_adjust.visibility = View.GONE
                iv_back.visibility = View.VISIBLE
                iv_export.visibility = View.VISIBLE
            }

            2 -> {
                cl_adjust.visibility = View.VISIBLE
                iv_back.visibility = View.GONE
                iv_export.visibility = View.GONE
                selectAdjustItem(R.id.cl_opacity)
            }
        }
    }

    fun loadMaterials(currentPage: Int) {
        // A jump load asks for the theme's items rather than a page. Example: after a successful
        // jump load, page stays 1 and jumpData becomes null, so the next load-more requests page
        // 1.
        val disposable = (if (jumpData != null) {
            viewModel.getMaterialDataItemByThemeIdObservable(jumpData!!.themeId)
        } else {
            viewModel.getAtmosphereMaterials(currentPage)
        }).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty or null result ends load-more and leaves page unchanged.
                if (it.isNullOrEmpty()) {
                    materialAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    materialAdapter?.addData(it)
                    // addData appends the items; page 1 also gets a full refresh.
                    if (currentPage == 1) {
                        materialAdapter?.notifyDataSetChanged()
                    }
                    materialAdapter?.loadMoreModule?.loadMoreComplete()
                    if (jumpData == null) {
                        page++
                    }
                    jumpData = null
                    // selectItem scans the whole accumulated list, so a pending target that
                    // arrives on a later page is still found.
                    materialAdapter?.data?.let { items ->
                        selectItem(items)
                    }
                }
            }, {
                // On failure page is not advanced, so a retry fetches the same page again.
                materialAdapter?.loadMoreModule?.loadMoreFail()
            })
        compositeDisposable?.add(disposable)
    }


    /**
     * Every item is checked on each call; items whose package has no first material bean are
     * skipped. Only the first match triggers the scroll, because needScroll is cleared after it.
     */
    private fun selectItem(items: MutableList<MaterialDataItemBean>) {
        for ((index, item) in items.withIndex()) {
            val itemSelectId = item.materialPackageBean?.materialBeans?.get(0)?.id ?: ""
            val itemSelectPic = item.materialPackageBean?.materialBeans?.get(0)?.pic ?: ""
            val itemSelectFileName = UrlUtil.getUrlFileName(itemSelectPic) ?: ""
            item.materialPackageBean?.materialBeans?.get(0)?.let {
                if (selectedId == itemSelectId && selectedFileName.contains(itemSelectFileName)) {
                    it.isSelect = needSelect
                    if (!needSelect && needScroll) {
                        recycler_view.scrollToTopIndex(index)
                        tv_material_group_name.text =
                            item.materialPackageBean?.themePackageDescription
                        needScroll = false
                    }
                } else {
                    if (needSelect) {
                        it.isSelect = false
                    }
                }
            }
        }
    }

    /**
     * Created together with the fragment through the ad service wrap.
     */
    var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    /**
     * Only RESULT_OK for request 6778, the material center opened from onClick, is handled; a
     * cancel changes only the pending-selection flags.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 素材中心返回
                6778 -> {
                    data?.let {
                        val result = MaterialRequestData.result(it)
                        var selectId = result?.materialDbBeanId ?: ""
                        var selectName = UrlUtil.getUrlFileName(result?.pic ?: "") ?: ""
                        val materialChangeStatus = MaterialLocalData.getInstance().changeStatusLiveData.value
                        // For a notify-type change, the target is only stored as pending, and
                        // selectItem applies it on the next successful load.
                        if (materialChangeStatus != null && materialChangeStatus.isNotifyDataType()) {
                            this.selectedId = selectId
                            this.selectedFileName = selectName
                            this.needScroll = true
                            this.needSelect = result?.needSelect ?: false
                            return
                        }
                        // When the change status is null or of type 4 or 2, a normal change is
                        // posted and the current list is searched right away.
                        if (materialChangeStatus == null ||
                            materialChangeStatus.type == 4 ||
                            materialChangeStatus.type == 2
                        ) {
                            MaterialLocalData.getInstance().postNormalChange()
                            materialAdapter?.data?.let { list ->
                                val activityResultHandler = { position: Int ->
                                    if (position >= 0) {
                                        val bean = list[position]
                                        recycler_view.scrollToTopIndex(position)
                                        tv_material_group_name.text =
                                            bean.materialPackageBean?.themePackageDescription
                                        if (result?.needSelect == true) {
                                            clickMaterialAdapterItem(bean, position)
                                        }
                                    } else {
                                        this.selectedId = selectId
                                        this.selectedFileName = selectName
                                        this.needScroll = true
                                        this.needSelect = result?.needSelect ?: false
                                    }
                                }
                                // 查找与返回素材相同的列表项
                                var position = -1
                                // This needs an equal id and an exactly equal file name, which is
                                // stricter than the containment check in selectItem; if several
                                // items match, the last one wins.
                                list.forEachIndexed { index, bean ->
                                    if (selectId == bean.materialPackageBean?.materialBeans?.get(0)?.id) {
                                        val pic = bean.materialPackageBean?.materialBeans?.get(0)?.pic ?: ""
                                        if (selectName == UrlUtil.getUrlFileName(pic)) {
                                            position = index
                                        }
                                    }
                                }
                                activityResultHandler(position)
                            }
                        }
                    }

                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            // After a cancel, the next selectItem marks a matching item selected and deselects the
            // rest, without scrolling.
            needScroll = false
            needSelect = true
        }
    }

    /**
     * 返回事件
     * 重写onBackPressed
     */
    override fun onBackPressed() {
        // In adjust status, back only returns to edit status. Otherwise it logs the close, clears
        // outputBitmap so no stale result is left, and finishes the activity.
        if (currentStatus != 2) {
            context?.let {
                analysis(it, R.string.anal_editor,
                    R.string.anal_atmosphere,
                    R.string.anal_page_close)
            }
            BitmapCache.outputBitmap = null
            activity?.finish()
        } else {
            setCurrentStatus(1)
        }
    }

    /**
     * 点击事件
     * View.OnClickListener
     */
    override fun onClick(v: View?) {
        // Clicks are ignored while the editor or the seek bar is being touched, including the
        // one-second window after refreshEditor.
        val emptyView = editorView?.touching?.not() ?: true
        val seekEmpty = seek_bar?.touching?.not() ?: true
        if (!(emptyView && seekEmpty)) {
            return
        }
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
            R.id.iv_second_child_back -> {
                // Before leaving the adjust panel, the seek bar is reset to the layer's opacity
                // value, or 255 without a layer.
                seek_bar?.setProgress(0f, getAtmosphereLayer()?.alphaValue ?: 255f)
                onBackPressed()
            }
            R.id.iv_export -> {
                context?.let {
                    analysis(it, R.string.anal_editor,
                        R.string.anal_atmosphere,
                        R.string.anal_save_click1)
                }
                view_loading?.isVisible = true
                // Saving runs on the IO dispatcher and UI work goes back to Main. The result is
                // passed through BitmapCache.outputBitmap, and the intent carries no data.
                launch(Dispatchers.IO) {
                    BitmapCache.outputBitmap = editorView?.save()
                    withContext(Dispatchers.Main) {
                        view_loading?.isVisible = false
                        activity?.setResult(Activity.RESULT_OK)
                        activity?.finish()
                    }
                }
            }
            R.id.cl_hue,
            R.id.cl_portrait,
            R.id.cl_opacity -> {
                selectAdjustItem(v!!.id)
            }
            R.id.cl_material_shop -> {
                // The material center opens inside the interstitial callback, limited to the same
                // two categories the list shows; request 6778 is matched in onActivityResult.
                showInterstitial(null, "atmosphere") {
                    val intent = Intent().apply {
                        setClass(BaseContext.instance.context, MaterialCenterActivity::class.java)
                        val title = R.string.a005.resToString()
                        val categoryIds = arrayListOf(
                            MaterialCategory.SMART_ATMOSPHERE.categoryid,
                            MaterialCategory.ATMOSPHERE.categoryid
                        )
                        val analPrefix = getString(R.string.anal_atmosphere_material)
                        val materialOptions = MaterialOptions.builder()
                            .setMaterialTypeApi("AtmosphereMaterial")
                            .setCategoryId(categoryIds)
                            .setTitle(title)
                            .setAnalPrefix(analPrefix)
                            .build()
                        materialOptions.singleMaterialOpenDetail = false
                        putExtra("com.sysalor.material.material_options", materialOptions)
                    }
                    this@AtmosphereFragment.startActivityForResult(intent, 6778)
                }
            }
        }
    }

    override fun onDestroyView() {
        // The project directory is cleared before release recycles the bitmaps and releases the
        // editor.
        editorView?.clearProject()
        ThreadPoolUtil.execute {
            System.gc()
        }
        release()
        super.onDestroyView()
    }

    /**
     * 回收bitmap清理资源
     */
    fun release() {
        // inputBitmap is the same object read from BitmapCache.inputBitmap in initView, so the
        // cached bitmap is recycled as well.
        inputBitmap?.recycle()
        inputBitmap = null
        cutBitmap?.recycle()
        cutBitmap = null
        editorView?.release()
        System.gc()
    }
}
