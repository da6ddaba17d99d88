/*
 * Hosts the frame-editing screen: an editor view whose layer 0 is the background image and layer 1
 * is the frame, above a horizontal, paged list of frame materials. Frames are loaded page by page
 * from local material data into the adapter. After each load, selectPosition marks or scrolls to
 * the item whose id and picture file name equal materialId and materialPic, treating needSelect
 * and needScroll as one-shot instructions. Choosing an item either clears the frame or hands off
 * to FrameItemClickTask, and the update*Frame methods reset the frame layer, restore the
 * background, set a frame type and refresh. Results from the material shop and VIP screens, and
 * material change broadcasts, feed back into the same reload and select path.
 */
package com.sysalor.editor.fragment.frame

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.analytics.analysis
import com.sysalor.common.analytics.clearMaterialAnalRecord
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.material.ServiceMaterialAdapter
import com.sysalor.editor.bean.FrameInfoBean
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.template.TemplateBean
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.util.ThreadPoolUtil
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.layer.FrameLayer
import com.sysalor.editor.viewmodel.frame.FrameViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_fragment_frame.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber
import kotlin.jvm.internal.Ref

/**
 * 边框处理类
 */
class FrameFragment : BaseFragment() {

    /**
     * Request codes identify results in onActivityResult; MATERIAL_RESULT_DATA is the argument key
     * that newInstance writes and initView reads back.
     */
    companion object {
        const val MATERIAL_RESULT_DATA = "MATERIAL_DATA"
        const val REQUEST_FRAME_MATERIAL_SHOP = 6031
        const val REQUEST_SUB_VIP = 6032

        fun newInstance(): FrameFragment {
            return FrameFragment()
        }

        /**
         * Passing jump data makes the first list load fetch that theme's frames and scroll to the
         * given material, instead of loading page 1 of the normal list.
         */
        fun newInstance(materialResultData: EditorMaterialJumpData): FrameFragment {
            return FrameFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(MATERIAL_RESULT_DATA, materialResultData)
                }
            }
        }
    }

    /**
     * Every method here that draws checks this for null first and does nothing when it is null.
     */
    var editorView: EditorView? = null

    /**
     * This class only reads it, recycling it in release.
     */
    var bitmap: Bitmap? = null
    override fun getLayoutId(): Int = R.layout.e_fragment_frame

    val viewModel: FrameViewModel by viewModels()

    var frameAdapter: ServiceMaterialAdapter? = null
    /**
     * Position of the item to replay when the VIP screen returns and the user is now subscribed;
     * read in onActivityResult.
     */
    var selectFramePosition = 0

    /**
     * One-shot flag: selectPosition scrolls to the target item only while this is true, and clears
     * it after the first scroll.
     */
    private var needScroll = false
    private var materialJumpData: EditorMaterialJumpData? = null

    /**
     * Evaluated once on first access, so every later read gets the same millisecond timestamp
     * string.
     */
    val projectPath: String by lazy {
        System.currentTimeMillis().toString()
    }

    var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    /**
     * A throwable from any step is caught here, and the steps after it do not run.
     */
    override fun initView(rootView: View) {

        try {
            initTopView()

            lifecycleScope.launch {
                EditorViewCreator(this@FrameFragment).run()
            }

            // Jump data switches to target mode: needScroll true and needSelect false make
            // selectPosition scroll to the matching item without marking it selected.
            arguments?.apply {
                val serializable = getSerializable(MATERIAL_RESULT_DATA)
                materialJumpData = serializable as? EditorMaterialJumpData
                materialJumpData?.let {
                    materialId = it.materialDbBeanId
                    materialPic = it.pic
                    needScroll = true
                    needSelect = false
                }
            }

            // 初始化监听器
            initMaterial()
            // Must run after the arguments are read, because its first loadFrames call chooses the
            // theme-specific query only while materialJumpData is set.
            initFrameList()

            lifecycleScope.launch {
                PreloadRewardedAdTask().run()
            }

        } catch (e: Throwable) {

        }

    }

    override fun loadData() {
    }

    fun onFrameItemClick(bean: MaterialDataItemBean?, position: Int) {
        bean?.apply {
            // The "none" theme stands for no frame. The background is restored from its source
            // bitmap, the frame layer is reset, and only this item is left selected, with no frame
            // loaded.
            if ("none" == materialPackageBean?.themeId) {

                val data = materialPackageBean?.materialBeans?.get(0)
                data?.let {
                    materialId = it.id ?: ""
                    materialPic = it.pic ?: ""
                    needSelect = false
                }

                val sourceBitmap = getBackgroundLayer()?.sourceBitmap
                if (sourceBitmap != null) {
                    getBackgroundLayer()?.updateBitmap(sourceBitmap)
                }

                // reset
                getFrameLayer()?.resetFrame()
                editorView?.refresh()

                frameAdapter?.singleSelect(position, rv_frame)

                // Clears the frame analytics record; the other branch adds to it with
                // addMaterialAnal.
                clearMaterialAnalRecord(MaterialCategory.Frame.name)

            } else {
                //素材包相关统计事件
                addMaterialAnal(
                    MaterialCategory.Frame.name,
                    bean.materialPackageBean?.categoryId ?: 0,
                    bean.materialPackageBean?.themeId ?: ""
                )

                // Any other item is loaded asynchronously by FrameItemClickTask, which receives
                // the bean, this fragment and the position.
                launch {
                    with(FrameItemClickTask(bean, this@FrameFragment, position, bean)) { loadFrameItem() }
                }

            }
        }
    }

    /**
     * Layer 0 is taken as the background; a missing layer list, an out-of-range index or a layer
     * of another type all yield null.
     */
    fun getBackgroundLayer(): BackgroundLayer? {
        return try {
            editorView?.layers?.get(0) as? BackgroundLayer
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Same as getBackgroundLayer, but for layer 1, the frame layer.
     */
    fun getFrameLayer(): FrameLayer? {
        return try {
            editorView?.layers?.get(1) as? FrameLayer
        } catch (e: Throwable) {
            null
        }
    }

    fun isTouching(): Boolean {
        return editorView?.touching ?: false
    }

    /**
     * Only opens the VIP screen; bean and position are unused, so the item to replay must already
     * be stored in selectFramePosition.
     */
    fun toVip(bean: MaterialDataItemBean, position: Int) {
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10078, REQUEST_SUB_VIP)
    }

    fun initFrameList() {
        // The list starts with the normal frame items from the view model; loaded pages are
        // appended after them.
        frameAdapter = ServiceMaterialAdapter(
            viewModel.normalFrameItems().toMutableList(),
            R.dimen.x40
        ).apply {
            loadMoreModule?.run {
                // Reads the page field at call time, so each load-more requests the page that the
                // last successful load advanced to.
                setOnLoadMoreListener {
                    loadFrames(page)
                }
                isAutoLoadMore = true
                // Lets the load-more module start fetching the next page before the last item is
                // reached.
                preLoadNumber = 5
                loadMoreView = HorizontalMaterialLoadMoreView()
            }
        }

        rv_frame.adapter = frameAdapter
        rv_frame.layoutManager =
            LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)

        // As the list scrolls, the group label follows the item at the tracked position; items of
        // type 1 leave the label unchanged.
        rv_frame.addHalfPositionListener(frameAdapter) { position ->
            val packageName = frameAdapter?.getItem(position)?.materialPackageBean?.themePackageDescription
            if (frameAdapter?.getItem(position)?.itemType == 1) {
                return@addHalfPositionListener
            }

            tv_frame_group_name?.text = packageName
        }

        loadFrames(page)

        frameAdapter?.setOnItemClickListener(FrameFragmentInitFrameList3(this))
    }

    /**
     * Next page to request from local data. Starts at 1, is reset to 1 when materials change, and
     * is advanced only by successful non-empty loads in normal mode.
     */
    private var page = 1

    /**
     * When true, selectPosition marks the matching item selected and clears every other item. When
     * false, it only sets the match's isSelect to false.
     */
    var needSelect = true

    /**
     * Material changes of types 1 and 3 in the three frame categories rebuild the list from
     * scratch: page goes back to 1, the view-model cache is cleared, the adapter is reset to the
     * normal items, and page 1 is reloaded.
     */
    fun initMaterial() {
        MaterialLocalData
            .getInstance()
            .observeMaterialChange(
                viewLifecycleOwner,
                arrayOf(MaterialCategory.TEMPLATE_FRAME, MaterialCategory.Frame, MaterialCategory.COLORFUL_FRAME),
                arrayOf(1, 3)
            ) {
                Timber.tag("更新").d("更新liveData监听。。。。进行重新加载")
                page = 1
                viewModel.clearFrameMap()
                frameAdapter?.setNewInstance(viewModel.normalFrameItems().toMutableList())
                loadFrames(page)
                MaterialLocalData.getInstance().postNormalChange()
            }
    }

    fun initTopView() {
        // Back is ignored while the editor is being touched.
        iv_back.setOnClickListener {
            if (isTouching()) {
                return@setOnClickListener
            }
            onBackPressed()
        }

        iv_export.setOnClickListener(SaveClickListener(this))

        cl_material_shop.setOnClickListener(MaterialShopClickListener(this))
    }

    /**
     * In target mode the theme query is used and page is not advanced, and the mode is dropped
     * after a first-page response. Example: jump data with page 1 loads the theme's frames, page
     * stays 1 and materialJumpData becomes null, so the next load-more calls loadFrames(1) for the
     * normal list.
     */
    fun loadFrames(page: Int) {

        val data = materialJumpData

        val observable = if (data != null) {
            viewModel.getLocalFrameByThemeIdObservable(data.themeId)
        } else {
            viewModel.getLocalFrameLists(page)
        }

        compositeDisposable?.add(
            observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    { list ->

                        if (list.isNullOrEmpty()) {
                            // An empty or null result ends paging for this list.
                            frameAdapter?.loadMoreModule?.loadMoreEnd(false)
                        } else {

                            frameAdapter?.data?.addAll(list)
                            frameAdapter?.notifyDataSetChanged()

                            frameAdapter?.loadMoreModule?.loadMoreComplete()

                            if (materialJumpData == null) {
                                // Refers to the field, not the parameter, so only later load-mores
                                // see the new page.
                                this@FrameFragment.page++
                            }
                        }

                        // Here page is the parameter; a first-page response in either mode
                        // switches to normal paging afterwards.
                        if (page == 1) {
                            materialJumpData = null
                        }

                        // Selection runs over the whole adapter list after every response, so a
                        // target that arrives on a later page is still found.
                        frameAdapter?.data?.let { data ->
                            selectPosition(data)

                            frameAdapter?.notifyDataSetChanged()
                        }

                    },
                    { throwable ->

                        frameAdapter?.loadMoreModule?.loadMoreFail()
                        // A failed first load also drops target mode, so a retry uses the normal
                        // paged query.
                        if (page == 1) {
                            materialJumpData = null
                        }

                    }
                ))
    }

    /**
     * Target material, compared by selectPosition against each item's first material id and
     * picture file name.
     */
    var materialId = "none"
    var materialPic = "none"

    fun setFrameGroupName(bean: MaterialDataItemBean) {
        tv_frame_group_name?.text = bean.materialPackageBean?.themePackageDescription
    }

    /**
     * The frame layer is reset and typed before the source bitmap check, so a missing background
     * bitmap returns with the frame already cleared. After restoring the background, it waits 100
     * ms before updating the location rect and drawing the colorful frame.
     */
    suspend fun updateColorfulFrame(bitmap: Bitmap) {
        val view = editorView ?: return
        val frameLayer = getFrameLayer()
        getFrameLayer()?.resetFrame()
        // colorful frame type
        frameLayer?.frameType = 36
        val sourceBitmap = getBackgroundLayer()?.sourceBitmap ?: return
        getBackgroundLayer()?.updateBitmap(sourceBitmap)
        delay(100)
        frameLayer?.notifyLocationRectUpdate()
        frameLayer?.updateColorfulFrame(bitmap)
        view.selectLayer(frameLayer)
        view.refresh()
    }

    /**
     * Both dimensions come from the restored background bitmap and are handed to
     * NormalFrameCreator wrapped in IntRef holders.
     */
    suspend fun updateNormalFrame(frameFilePath: String, frameInfoBean: FrameInfoBean) {
        val view = editorView ?: return
        getFrameLayer()?.resetFrame()

        val sourceBitmap = getBackgroundLayer()?.sourceBitmap ?: return
        getBackgroundLayer()?.updateBitmap(sourceBitmap)

        val width = Ref.IntRef().apply { element = sourceBitmap.width }
        val height = Ref.IntRef().apply { element = sourceBitmap.height }

        // build the frame from its patches (files in frameFilePath, or assets there) at the size
        // of the background image, off the main thread
        val frameBitmap = withContext(Dispatchers.IO) {
            NormalFrameCreator(width, height, this@FrameFragment, frameFilePath, frameInfoBean).run()
        }

        // The location rect is updated after the IO work, against the background restored above.
        getFrameLayer()?.notifyLocationRectUpdate()
        val frameLayer = getFrameLayer()
        // normal frame type
        frameLayer?.frameType = 11
        frameLayer?.updateFrame(frameBitmap)
        view.selectLayer(frameLayer)
        view.refresh()
    }

    /**
     * Unlike the other two update methods, this one replaces the background with a mutable
     * ARGB_8888 copy of the given bitmap rather than with the source bitmap.
     */
    suspend fun updateTemplateFrame(frameFilePath: String, templateBean: TemplateBean?, bitmap: Bitmap?) {
        if (bitmap == null || templateBean == null) return
        val view = editorView ?: return
        getFrameLayer()?.resetFrame()
        val frameLayer = getFrameLayer()
        // template frame type
        frameLayer?.frameType = 35

        // The copy runs in the editor view's coroutine scope and is awaited right away.
        val deferred = view.async {
            bitmap.copy(Bitmap.Config.ARGB_8888, true)
        }

        val backgroundBitmap = deferred.await()
        // If the copy returns null, the background and location rect stay as they were, and the
        // frame is still drawn.
        if (backgroundBitmap != null) {
            getBackgroundLayer()?.updateBitmap(backgroundBitmap)
            frameLayer?.notifyLocationRectUpdate()
        }

        val templateFrameBitmap = withContext(Dispatchers.IO) {
            // decodeFile returns null when the file can't be decoded, and that null is passed on
            // to the frame layer.
            BitmapFactory.decodeFile(frameFilePath)
        }
        frameLayer?.updateTemplateFrame(templateFrameBitmap, templateBean)
        view.selectLayer(frameLayer)
        view.refresh()

    }

    /**
     * RESULT_CANCELED from any request resets both flags to their defaults, so a later load will
     * not scroll.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {

                REQUEST_FRAME_MATERIAL_SHOP -> {
                    if (data == null) return
                    val materialRequestData =
                        data.getSerializableExtra("material_result_data") as? MaterialRequestData

                    val materialId = materialRequestData?.materialDbBeanId ?: ""
                    val materialPic = materialRequestData?.pic ?: ""

                    // The pending status decides the path: types 1 and 3 leave the reload to the
                    // initMaterial observer, types 2 and 4 or no status are handled here, and any
                    // other type changes nothing.
                    val status = MaterialLocalData.getInstance().changeStatusLiveData.value

                    Timber.d("素材状态:%s", status.toString())
                    if (status?.type == 1 || status?.type == 3) {
                        // 素材更新逻辑
                        Timber.tag("更新").d("需要重新加载列表进行更新")
                        // Stored for selectPosition, which runs when the observer's reload
                        // completes.
                        this.materialId = materialId
                        this.materialPic = materialPic
                        needSelect = materialRequestData?.needSelect ?: false
                        needScroll = true
                        return
                    }

                    if (
                        status == null ||
                        status.type == 4 ||
                        status.type == 2
                    ) {
                        // 发出更新监听回调
                        MaterialLocalData.getInstance().postNormalChange()

                        // 显示的列表是否含有素材
                        val index = frameAdapter?.data?.any {
                            // Matches on id only; the scroll step below also requires equal
                            // picture file names.
                            it.materialPackageBean?.materialBeans?.get(0)?.id == materialId
                        }

                        // 列表中
                        if (index == true) {

                            Timber.tag("更新").d("onActivityResult 在列表中直接滑动过去")
                            frameAdapter?.data?.apply {
                                val itemMaterialPicFileName = UrlUtil.getUrlFileName(materialPic)

                                this.forEachIndexed { i, item ->
                                    val itemMaterialId = item.materialPackageBean?.materialBeans?.get(0)?.id

                                    if (materialId == itemMaterialId) {

                                        val itemPicFileName = UrlUtil.getUrlFileName(item.materialPackageBean?.materialBeans?.get(0)?.pic ?: "")

                                        if (itemMaterialPicFileName == itemPicFileName) {

                                            // Posted so the scroll runs after the pending list
                                            // update has been laid out.
                                            rv_frame.post {
                                                rv_frame.scrollToTopIndex(i)
                                            }

                                            setFrameGroupName(item)
                                        }
                                    }
                                }
                                frameAdapter?.notifyDataSetChanged()
                            }

                        } else {
                            // 不在列表中
                            launch {

                                Timber.tag("更新").d("onActivityResult 不在列表中，获取对应素材后滑动")
                                val themeId = materialRequestData?.themeId ?: ""

                                // The theme's items are fetched here, then inserted into the list.
                                val localFrameItems = viewModel.getLocalFrameByThemeId(themeId)
                                // New items go two places after the last assets-bundled item, at most at the end of the list, e.g.
                                // last asset at index 3 gives insert index 5; with no asset item
                                // indexOfLast gives -1, so the insert index is 1.
                                val findLastIndex = frameAdapter?.data?.indexOfLast {
                                    (it.materialPackageBean?.materialBeans?.get(0)?.materialLoadSealed is MaterialLoadSealed.AssetsMaterial)
                                }?.plus(2)?.coerceAtMost(frameAdapter?.data?.size ?: 0)

                                // 列表中添加素材
                                if (localFrameItems != null && findLastIndex != null) {
                                    frameAdapter?.data?.addAll(findLastIndex, localFrameItems)
                                } else {
                                    // Without an insert index the items are appended; if the fetch
                                    // returned null, nothing is added and the coroutine ends.
                                    frameAdapter?.data?.addAll(localFrameItems ?: return@launch)
                                }

                                frameAdapter?.notifyDataSetChanged()

                                frameAdapter?.data?.let { list ->
                                    rv_frame.scrollToTopIndex(findLastIndex!!)
                                    setFrameGroupName(list[findLastIndex])
                                }

                            }
                        }

                    }

                }

                REQUEST_SUB_VIP -> {
                    // The stored item is replayed only if the user is VIP on return.
                    if (BaseContext.instance.isVip()) {
                        onFrameItemClick(
                            frameAdapter?.getItem(selectFramePosition),
                            selectFramePosition
                        )
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            needScroll = false
            needSelect = true
        }
    }

    /**
     * Example in target mode (needSelect false, needScroll true): a matching item at index 7 gets
     * isSelect false, a scroll to 7 is posted and needScroll becomes false. A second match is not
     * scrolled to, and other items keep their isSelect.
     */
    private fun selectPosition(list: MutableList<MaterialDataItemBean>) {
        // Compared by file name only, so URLs that share a file name but differ elsewhere still
        // match.
        val materialPicFileName = UrlUtil.getUrlFileName(materialPic) ?: ""

        Timber.tag("更新").d("materialPicName:" + materialPicFileName)
        Timber.tag("更新").d("materialId:$materialId")
        Timber.tag("更新").d("needSelect:$needSelect")
        Timber.tag("更新").d("needScroll:$needScroll")

        list.forEachIndexed { index, item ->

            val itemMaterialId = item.materialPackageBean?.materialBeans?.get(0)?.id ?: ""

            val itemMaterialPic = item.materialPackageBean?.materialBeans?.get(0)?.pic ?: ""
            val itemMaterialPicFileName = UrlUtil.getUrlFileName(itemMaterialPic)

            Timber.tag("更新").d("itemMaterialId :$itemMaterialId, itemPicName:$itemMaterialPicFileName")

            // An item matches on equal id and equal file name.
            if (materialId == itemMaterialId && materialPicFileName == itemMaterialPicFileName) {

                item.materialPackageBean?.materialBeans?.get(0)?.isSelect = needSelect

                if (!needSelect && needScroll) {
                    Timber.tag("更新").d("selectPosition 滑动到顶部")

                    rv_frame.post {
                        rv_frame.scrollToTopIndex(index)
                    }
                    needScroll = false
                }

            } else {
                // Non-matching items are cleared only in select mode; in target mode their state
                // is left as it is.
                if (needSelect) {
                    item.materialPackageBean?.materialBeans?.get(0)?.isSelect = false
                }
            }
        }

    }

    override fun onBackPressed() {
        context?.analysis(R.string.anal_com_editor_frame_material_page_close)
        super.onBackPressed()
    }

    /**
     * Recycles the bitmap field, releases the editor view and requests a garbage collection.
     */
    fun release() {
        BitmapUtil.recycle(bitmap)
        editorView?.release()
        System.gc()
    }

    override fun onDestroyView() {

        // The project is cleared before release() frees the view; an extra garbage-collection
        // request runs on the thread pool.
        editorView?.clearProject()

        ThreadPoolUtil.execute {
            System.gc()
        }

        release()
        super.onDestroyView()
    }

}
