/*
 * Shows the editor's source image in a GL view and lets the user apply a downloadable lookup-table
 * filter whose strength follows a seek bar. The source bitmap comes from BitmapCache or is decoded
 * from the launching intent. Filter materials fill a horizontal list with load-more paging, and
 * refreshSelection marks the item matching materialId and materialPic after each load. A tap
 * either applies the item at once or goes through an ad or VIP unlock first. Results from the
 * material center, VIP and reward screens come back through onActivityResult and the launcher
 * callback. save renders a full-size result, puts it in BitmapCache.outputBitmap, then exports or
 * finishes.
 */
package com.sysalor.editor.fragment.filter

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.sysalor.ad.AdManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.analytics.analysis
import com.sysalor.common.analytics.analysisMaterial
import com.sysalor.common.extensions.addHalfPositionListener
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
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.adapter.filter.FilterAdapter
import com.sysalor.editor.bean.FilterItemBean
import com.sysalor.editor.bean.getBitmapBySourceSize
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.manager.layoutmanager.ScrollDurationLinearLayoutManager
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.viewmodel.FilterViewModel
import com.sysalor.material.MaterialOptions
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import com.brarazo.gles.GLImage
import com.brarazo.gles.filter.GLLookupFilter00
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_fragment_filter.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

class FilterFragment : BaseFragment() {
    companion object {
        /**
         * Request code used when opening the material center, matched again in onActivityResult.
         */
        const val REQUEST_MATERIAL_CENTER_FILTER = 10023

        /**
         * Arguments key for the optional jump data; initView reads it back with getSerializable.
         */
        const val MATERIAL_DATA = "MATERIAL_DATA"

        /**
         * The level is stored under "level" and read in initView, where 0 and 1 pick different
         * analytics paths. When data is given, the first load fetches only that theme's package
         * instead of the paged list.
         */
        fun newInstance(level: Int = 0, data: EditorMaterialJumpData? = null): FilterFragment {
            val fragment = FilterFragment()
            val bundle = Bundle()
            bundle.putInt("level", level)
            if (data != null) {
                bundle.putSerializable(MATERIAL_DATA, data)
            }
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Non-null only until the first successful load, which sets it back to null so later load-more
     * calls page through the normal list.
     */
    private var materialJumpData: EditorMaterialJumpData? = null

    private var level = 0
    private val viewModel by viewModels<FilterViewModel>()

    private var filterAdapter: FilterAdapter? = null

    /**
     * Full-size source image, used both for the preview and for save; release recycles it and
     * clears the field.
     */
    private var inputBitmap: Bitmap? = null

    /**
     * One filter instance drives the preview; its intensity of 0 also tells save to skip GL
     * rendering and just copy the source.
     */
    private val glLookupFilter = GLLookupFilter00()

    /**
     * Index of the last tapped material item; the reward, VIP and seek-bar paths all read it to
     * know which item to update or re-apply.
     */
    private var selectedPosition = 0

    //默认选中
    private var filterNone = true

    /**
     * Next page for the paged list: starts at 1, goes back to 1 when materials change, and grows
     * only after a non-empty paged load.
     */
    private var page = 1
    /**
     * Together with materialPic, identifies the item refreshSelection should mark; an empty id
     * makes refreshSelection clear the group label instead.
     */
    private var materialId: String = ""
    private var materialPic: String = ""

    private var useFilterIsVipMaterial = false

    /**
     * pendingScroll makes the next matching refreshSelection scroll to that item once. needSelect
     * is the isSelect value written into the matching item; when true, every other item is
     * deselected.
     */
    private var pendingScroll = false
    private var needSelect = false

    /**
     * Created during construction; showRewardDialog launches it and handles the returned VIP and
     * reward flags.
     */
    private var rewardedLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun getLayoutId() = R.layout.e_fragment_filter

    @SuppressLint("CheckResult")
    override fun initView(rootView: View) {
        level = arguments?.getInt("level") ?: 0
        when (level) {
            0 -> {
                iv_back.setImageResource(R.drawable.e_ic_white_close)
            }
            1 -> {
                iv_back.setImageResource(R.drawable.e_ic_white_close)
            }
        }

        iv_back.setOnClickListener {
            // Taps are ignored while the seek bar is being dragged.
            if (seek_bar.touching) {
                return@setOnClickListener
            }

            onBackPressed()
        }

        iv_export.setOnClickListener {
            if (seek_bar.touching) {
                return@setOnClickListener
            }
            val ctx = context
            when (level) {
                0 -> {
                    ctx?.analysis(R.string.anal_editor, R.string.anal_filter, R.string.anal_save_click1)
                }
                1 -> {
                    ctx?.analysis(R.string.anal_editor, R.string.anal_add, R.string.anal_filter, R.string.anal_save_click1)
                }
                else -> {}
            }
            // save runs only after the storage permission is granted; a denial does nothing.
            PermissionServiceWrap.requestPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                save()
            }, {})
        }

        cl_material_shop.setOnClickListener {
            // The material center opens only from the interstitial callback, and its result comes
            // back under REQUEST_MATERIAL_CENTER_FILTER.
            showInterstitial(adtag = "filter_ad") {
                val intent = Intent()
                intent.setClass(requireContext(), MaterialCenterActivity::class.java)
                val list = arrayListOf<Int>()
                list.add(MaterialCategory.Filter.categoryid)
                val categoryName = requireContext().getString(R.string.anal_editor_filter_material)
                val titleName = requireContext().getString(R.string.e_image_filter)
                val materialOptions = MaterialOptions.builder()
                    .setMaterialTypeApi("filter_shop_2022")
                    .setCategoryIds(list)
                    .setAnalPrefix(categoryName)
                    .setTitle(titleName)
                    .build()
                materialOptions.singleMaterialOpenDetail = false
                intent.putExtra("com.sysalor.material.material_options", materialOptions)
                startActivityForResult(intent, REQUEST_MATERIAL_CENTER_FILTER)
            }
        }

        // lifecycleScope runs on the main thread. When the bitmap comes from BitmapCache, this
        // block does not suspend, so the thumbnail built later in initView can use it. When the
        // bitmap must be decoded, the block suspends, so the thumbnail is patched in after
        // decoding.
        lifecycleScope.launch {
            inputBitmap = BitmapCache.inputBitmap
            if (inputBitmap == null) {
                val intentUri = ImageMediaStoreUtil.getIntentUri(activity?.intent)
                if (intentUri != null) {
                    inputBitmap = withContext(Dispatchers.Default) {
                        BitmapUtil.decodeUriAndCorrectDirection(requireContext(), intentUri)
                    }
                    // The list below was built without a thumbnail while this decode ran.
                    filterAdapter?.sourceBitmap = BitmapUtil.scaleBitmap(inputBitmap, 150, 150)
                    filterAdapter?.notifyDataSetChanged()
                }
            }
            val bitmap = inputBitmap
            // Without a usable source image there is nothing to edit, so the host activity is
            // closed.
            if (bitmap != null && bitmap.isUseful()) {
                lifecycleScope.launch {
                    view_loading?.let {
                        it.visibility = View.VISIBLE
                    }
                    // Width over height; for example, 4000×3000 gives 1.333, which setAspectRatio
                    // uses to size the preview.
                    val swapRatio = bitmap.width * 1f / bitmap.height
                    gl_image?.setScaleType(10)
                    gl_image?.setImage(bitmap)
                    gl_image?.setAspectRatio(swapRatio)
                    // The preview starts unfiltered. The lookup filter is attached to gl_image
                    // only in applyFilterItem.
                    glLookupFilter.intensity = 0f
                    view_loading?.let {
                        it.visibility = View.GONE
                    }
                }
            } else {
                activity?.finish()
            }
        }

        // Raises the seek bar above its sibling views, then asks for a layout pass so the new
        // child order takes effect.
        seek_bar?.bringToFront()
        seek_bar?.requestLayout()

        seek_bar.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }

            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Maps progress to intensity; for example, progress 65 gives 0.65.
                glLookupFilter.intensity = progress / 100f

                gl_image?.requestRender()

                // The size check keeps a stale index from reading past the list. Storing the value
                // lets applyFilterItem restore this strength when the item is picked again.
                if (selectedPosition < (filterAdapter?.data?.size ?: 0)) {
                    (filterAdapter?.getItem(selectedPosition) as FilterItemBean).value = progress
                }
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
            }
        })

        // Jump data sets the item to find. With needSelect false and pendingScroll true, the first
        // matching refresh scrolls to that item and writes isSelect = false.
        arguments?.let {
            val data = it.getSerializable(MATERIAL_DATA)
            materialJumpData = data as? EditorMaterialJumpData
            materialJumpData?.let { jumpDataBean ->
                materialPic = jumpDataBean.pic
                materialId = jumpDataBean.materialDbBeanId
                needSelect = false
                pendingScroll = true
            }
        }
        // On any filter material change the list is rebuilt from scratch: page reset to 1,
        // view-model map cleared, adapter emptied and page 1 reloaded.
        MaterialLocalData.getInstance().observeMaterialChange(
            viewLifecycleOwner,
            arrayOf(MaterialCategory.Filter),
            arrayOf(1, 3)
        ) {
            page = 1
            viewModel.clearFilterMap()
            filterAdapter?.setNewInstance(null)
            load(page)
        }

        val linearLayoutManager = ScrollDurationLinearLayoutManager(context, ScrollDurationLinearLayoutManager.HORIZONTAL, false)
        rv_filters.layoutManager = linearLayoutManager

        // 150×150 thumbnail for list previews; any exception leaves it null.
        val bitmap: Bitmap? = try {
            BitmapUtil.scaleBitmap(inputBitmap, 150, 150)
        } catch (e: Exception) {
            null
        }
        filterAdapter =
            FilterAdapter(this@FilterFragment.requireContext(), bitmap, null)
        filterAdapter?.loadMoreModule?.loadMoreView = HorizontalMaterialLoadMoreView()
        // Each load-more request asks for the current page, which load advances on success.
        filterAdapter?.loadMoreModule?.let { loadMoreModule ->
            loadMoreModule.setOnLoadMoreListener {
                load(page)
            }
            loadMoreModule.isEnableLoadMore = true
        }

        load(page)
        // While scrolling, the label shows the group of the item at the half position. Items of
        // type 1 leave the current label unchanged.
        rv_filters.addHalfPositionListener(filterAdapter) { index ->
            val iGroup =
                filterAdapter?.getItem(index)?.themePackageDescription

            filterAdapter?.let {
                val item = it.getItem(index) as FilterItemBean?
                if (item?.itemType == 1) {
                    return@addHalfPositionListener
                }
            }

            tv_group_name?.let {
                if (it is AppCompatTextView) {
                    it.text = iGroup
                }
            }
        }
        // Taps on an already selected material are ignored. Types 2 and 4 are material items that
        // may need unlocking. Type 5 removes the effect, and any other type does nothing.
        filterAdapter?.setOnItemClickListener { adapter, _, position ->
            adapter.getItem(position).let { baseNode ->
                val bean = baseNode as FilterItemBean
                if (bean.materialDbBean?.isSelect == true) {
                    return@setOnItemClickListener
                }

                if (bean.itemType == 2 || bean.itemType == 4) {
                    materialId = bean.materialDbBean?.id ?: ""
                    materialPic = bean.materialDbBean?.pic ?: ""
                    filterNone = true
                    // Stored before the unlock check so the reward and VIP callbacks re-apply this
                    // same item.
                    selectedPosition = position
                    val isFree = bean.materialDbBean?.materialIsFree()

                    // VIP users and free materials apply at once. Otherwise showVipByAdLock gets
                    // three callbacks: apply directly, open the reward flow, or open the VIP page.
                    if (BaseContext.instance.isVip() || isFree == true) {
                        applyFilterItem(bean, position)
                    } else {
                        bean.materialDbBean?.showVipByAdLock(
                            {
                                applyFilterItem(bean, position)
                            },
                            {
                                showRewardDialog()
                            },
                            {
                                toVip()
                            }
                        )
                    }
                } else if (bean.itemType == 5) {
                    useFilterIsVipMaterial = false

                    // The filter stays attached, but intensity 0 hides its effect. save then
                    // copies the source without rendering.
                    filterAdapter?.singleSelect(position, rv_filters)
                    seek_bar.visibility = View.GONE
                    glLookupFilter.intensity = 0f
                    gl_image?.requestRender()
                }
            }
        }
        rv_filters.adapter = filterAdapter

        lifecycleScope.launch {
            // Loads the rewarded ad ahead of time for the unlock flow in showRewardDialog.
            AdManager.getInstance().preloadAd("materialunlock_ad_rewarded")
        }
    }

    override fun loadData() {
    }

    /**
     * Acts only when the item's material is loaded (materialLoadSealed non-null). It logs
     * analytics, decodes the lookup bitmap, and if that bitmap is usable attaches the filter at
     * the item's saved strength. It also marks the item selected and shows the seek bar at the
     * same value. Decode errors are printed and leave the previous filter in place.
     */
    fun applyFilterItem(bean: FilterItemBean?, position: Int) {
        bean?.apply {
            materialDbBean?.materialLoadSealed?.let { sealed ->
                analysisMaterial(
                    materialDbBean?.id ?: "",
                    4
                )
                addMaterialAnal(MaterialCategory.Filter.name, materialDbBean?.categoryId
                        ?: 0, bean.themeId)
                //解析资源
                try {
                    if (BitmapUtil.isUseful(sealed.getBitmapBySourceSize(requireContext()))) {
                        gl_image?.setFilter(glLookupFilter)
                        glLookupFilter.bitmap = sealed.getBitmapBySourceSize(requireContext())
                        glLookupFilter.intensity = bean.value / 100f
                        filterAdapter?.singleSelect(position, rv_filters)

                        gl_image?.requestRender()
                        seek_bar.visibility = View.VISIBLE
                        seek_bar.setProgress(bean.value.toFloat())
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Scrolls the list so the index is at the top and shows that item's group name.
     */
    fun updateGroupName(index: Int) {
        rv_filters?.let {
            it.scrollToTopIndex(index)
        }
        tv_group_name?.let {
            if (it is AppCompatTextView) {
                it.text = filterAdapter?.getItem(index)?.themePackageDescription
            }
        }
    }

    /**
     * An item matches only when both its id and the file name UrlUtil extracts from its pic equal
     * the targets. Errors on single items are swallowed so the loop goes on.
     */
    fun refreshSelection(materialId: String, materialPic: String, data: MutableList<FilterItemBean>) {
        val urlFileName = UrlUtil.getUrlFileName(materialPic) ?: ""
        Timber.tag("更新").d("materialId:$materialId, materialPic:$urlFileName")
        if (!TextUtils.isEmpty(materialId)) {
            data.forEachIndexed { index, item ->
                try {
                    val itemMaterialId = item.materialDbBean?.id
                    val itemPicName = UrlUtil.getUrlFileName(item.materialDbBean?.pic ?: "") ?: ""
                    Timber.tag("更新").d("itemMaterialId:$itemMaterialId, itemPicName:$itemPicName")
                    // With needSelect true, the match becomes selected and all others are cleared.
                    // With needSelect false, the match is deselected, others are untouched, and a
                    // pending scroll fires once.
                    if (materialId.equals(itemMaterialId) && itemPicName.equals(urlFileName)) {
                        item.materialDbBean?.isSelect = needSelect
                        if (!needSelect && pendingScroll) {
                            updateGroupName(index)
                            pendingScroll = false
                        }
                    } else if (needSelect) {
                        item.materialDbBean?.isSelect = false
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            tv_group_name?.let {
                if (it is AppCompatTextView) {
                    it.text = ""
                }
            }
        }
    }

    /**
     * With jump data, only that theme's package is fetched. Otherwise it fetches a page of 10
     * downloaded filters. The fetch runs on the IO scheduler and results are handled on the main
     * thread. An empty result or an error both end load-more, so paging stops after a failure.
     */
    fun load(page: Int) {
        val observable = materialJumpData?.let {
            //指定加载一个素材
            viewModel.getMaterialPackageByThemeIdObservable(it.themeId)
        } ?: run {
            //加载滤镜列表
            viewModel.getDownloadFilter(page, 10)
        }
        compositeDisposable?.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.isNullOrEmpty()) {
                        filterAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        filterAdapter?.addData(it)
                        filterAdapter?.loadMoreModule?.loadMoreComplete()

                        //如果是专门指定了素材，那么不计入page++
                        if (materialJumpData == null) {
                            // For example, a non-empty page 1 moves page to 2. A jump load leaves
                            // page at 1, so the next load-more fetches the list's first page.
                            this.page++
                        }
                        this.materialJumpData = null
                        // Runs over the whole adapter list, not just the new page, so a target on
                        // an earlier page is still found.
                        filterAdapter?.data?.let { data ->
                            refreshSelection(materialId, materialPic, data)
                        }
                    }
                }, {
                    filterAdapter?.loadMoreModule?.loadMoreEnd()
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (resultCode) {
            Activity.RESULT_OK -> {
                when (requestCode) {
                    REQUEST_MATERIAL_CENTER_FILTER -> {
                        data?.let { intentData ->
                            val requestData = intentData.getSerializableExtra("material_result_data") as? MaterialRequestData
                            requestData?.let { requestBean ->
                                val materialDbId = requestBean.materialDbBeanId
                                val pic = requestBean.pic
                                // When the change status says a notify-type change is coming, the
                                // material observer will reload the list. The target is only
                                // stored here so the refresh after that reload selects and scrolls
                                // to it.
                                val addLocal = MaterialLocalData.getInstance().changeStatusLiveData.value?.isNotifyDataType() == true

                                if (addLocal) {
                                    this.materialId = materialDbId
                                    this.materialPic = pic
                                    this.needSelect = requestBean.needSelect
                                    pendingScroll = true
                                    return@let
                                }

                                // A theme already known to the view model is already listed: the
                                // change is posted, the map is rebuilt from the current list and
                                // the item is scrolled to.
                                if (viewModel.containsKey(requestBean.themeId)) {
                                    MaterialLocalData.getInstance().postNormalChange()
                                    filterAdapter?.data?.let { data ->
                                        viewModel.clearFilterMap()
                                        viewModel.applyFirstFilterToMap(data)

                                        needSelect = false
                                        pendingScroll = true
                                        refreshSelection(materialDbId, pic, data)
                                    }
                                } else {
                                    launch {
                                        val materialData = viewModel.getMaterialPackageByThemeId(requestBean.themeId)
                                        // The new package is inserted two places after the last
                                        // type-4 item. For example, if the last one is at index 5,
                                        // insertion is at 7; with no type-4 item, indexOfLast
                                        // returns -1 and insertion is at 1. If that index is past
                                        // the end, addAll throws and the catch appends to the end
                                        // instead.
                                        materialData?.let {
                                            // insert two items after the last item of type 4
                                            val insertPosition = filterAdapter?.data?.let { list ->
                                                list.indexOfLast { bean -> bean.itemType == 4 } + 2
                                            }
                                            var add: Boolean? = null
                                            if (insertPosition != null) {
                                                try {
                                                    add = filterAdapter?.data?.addAll(insertPosition, it)
                                                } catch (e: Throwable) {
                                                    add = filterAdapter?.data?.addAll(it)
                                                }
                                            }
                                            if (add == null) {
                                                filterAdapter?.data?.addAll(it)
                                            }

                                            filterAdapter?.notifyDataSetChanged()

                                            filterAdapter?.data?.let { list ->
                                                viewModel.applyFirstFilterToMap(list)
                                                // insertPosition is non-null here because it was
                                                // computed from this same non-null adapter list.
                                                updateGroupName(insertPosition!!)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }

                    // Matches the request code passed in toVip; a user who is VIP on return gets
                    // the selected item applied.
                    10024 -> {
                        if (BaseContext.instance.isVip()) {
                            filterAdapter?.let {
                                val filterItemBean = it.getItem(selectedPosition) as FilterItemBean?
                                applyFilterItem(filterItemBean, selectedPosition)
                            }
                        }
                    }
                }
            }
            // A cancel from any request stops any pending scroll and sets needSelect to true, so
            // the next refresh selects the match and deselects the rest.
            Activity.RESULT_CANCELED -> {
                pendingScroll = false
                needSelect = true
            }
        }
    }

    /**
     * Logs the close event for the current level, then closes the host activity.
     */
    override fun onBackPressed() {
        val context = this.context
        when (level) {
            0 -> {
                context?.analysis(R.string.anal_editor, R.string.anal_filter, R.string.anal_page_close)
            }
            1 -> {
                context?.analysis(R.string.anal_editor, R.string.anal_add, R.string.anal_filter, R.string.anal_page_close)
            }
            else -> {}
        }

        activity?.finish()
    }

    override fun onDestroyView() {
        // Bitmaps are recycled before the base class tears down the view.
        release()

        super.onDestroyView()
    }

    /**
     * Recycles the source bitmap and every list item's icon. After this, inputBitmap is null, so
     * save and the GL preview must not run again.
     */
    fun release() {
        inputBitmap?.recycle()
        inputBitmap = null

        filterAdapter?.data?.forEach {
            BitmapUtil.recycle(it.filterIcon)
        }
    }

    private fun save() {
        view_loading?.let {
            it.visibility = View.VISIBLE
        }
        // Runs off the main thread. A non-zero intensity renders at full size in a new GLImage
        // with its own filter instance, copying only the lookup bitmap and intensity from the
        // preview. Zero intensity, or any error, gives a mutable ARGB_8888 copy of the source.
        launch(Dispatchers.Default) {
            val outBitmap = try {
                if (glLookupFilter.intensity != 0f) {
                    val glImage = GLImage(requireContext())
                    glImage.setImage(inputBitmap)
                    glImage.setFilter(GLLookupFilter00().apply {
                        bitmap = glLookupFilter.bitmap
                        intensity = glLookupFilter.intensity
                    })
                    glImage.save()
                } else {
                    inputBitmap?.copy(Bitmap.Config.ARGB_8888, true)
                }
            } catch (e: Throwable) {
                inputBitmap?.copy(Bitmap.Config.ARGB_8888, true)
            }

            // The result is left in the cache for whoever reads BitmapCache.outputBitmap after
            // this screen closes.
            BitmapCache.outputBitmap = outBitmap

            withContext(Dispatchers.Main) {
                // When the image came from another app, it is exported after an interstitial.
                // Otherwise the activity returns RESULT_OK with add_step and closes.
                if (fromOtherApp(requireActivity())) {
                    showInterstitial(adtag = "filter_ad") {
                        ExportServiceWrap.exportImage(requireActivity(), 10061, outBitmap!!)
                        view_loading?.let {
                            it.visibility = View.GONE
                        }
                    }
                } else {
                    val intent = Intent()
                    intent.putExtra("add_step", true)
                    requireActivity().setResult(Activity.RESULT_OK, intent)
                    view_loading?.let {
                        it.visibility = View.GONE
                    }
                    onSaveBackPressed()
                }
            }
        }
    }

    private fun onSaveBackPressed() {
        activity?.finish()
    }

    /**
     * The result may carry both flags. VIP re-applies the selected item. A reward first updates
     * that item's free date in the view model, refreshes the list, then applies the item.
     */
    private fun showRewardDialog() {
        rewardedLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10061)) {
            if (it.isVip) {
                filterAdapter?.let {
                    val filterItemBean = it.getItem(selectedPosition) as FilterItemBean?
                    applyFilterItem(filterItemBean, selectedPosition)
                }
            }
            if (it.hasRewarded) {
                launch {
                    val bean = filterAdapter?.getItem(selectedPosition) as FilterItemBean
                    viewModel.updateMaterialFreeDate(bean)
                    filterAdapter?.notifyDataSetChanged()
                    applyFilterItem(bean, selectedPosition)
                }
            }
        }
    }

    private fun toVip() {
        // The 10024 here is the request code handled by the 10024 branch in onActivityResult.
        SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(this, 10061, 10024)
    }
}
