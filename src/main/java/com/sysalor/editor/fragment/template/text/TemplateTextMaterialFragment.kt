/*
 * Shows text-template materials in a horizontal, paged list. Tapping an item turns its package
 * into LayerData and passes that to the registered listener. initView builds the adapter and
 * starts loadMaterial. loadMaterial either loads the single package named by the jump data or
 * reads local pages, and falls back to the default templates when a page comes back empty.
 * onActivityResult handles returns from the material center and the VIP screen. The selection
 * fields are shared state that markSelectedMaterial reads. setTemplateTextMaterialListener must be
 * called before loadData or any tap, because results are dropped while the listener is null.
 */
package com.sysalor.editor.fragment.template.text

import timber.log.Timber
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.DateUtil
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.text.TemplateTextMaterialAdapter
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.MaterialPackageBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.view.editor.layer.data.LayerData
import com.sysalor.editor.viewmodel.text.TemplateTextViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import app.util.CommonUtils
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TemplateTextMaterialFragment : BaseFragment(), View.OnClickListener {
    companion object {
        /**
         * Argument key for the serializable jump data. initView reads it back once.
         */
        const val EXTRA_MATERIAL_DATA = "extra_material_data"

        /**
         * The bundle is always attached, so arguments is non-null even when jumpData is null; in
         * that case the key is simply absent.
         */
        fun newInstance(
            jumpData: EditorMaterialJumpData? = null,
        ): TemplateTextMaterialFragment {
            val newsFragment = TemplateTextMaterialFragment()
            val bundle = Bundle()
            jumpData?.let {
                bundle.putSerializable(EXTRA_MATERIAL_DATA, it)
            }
            newsFragment.arguments = bundle
            return newsFragment
        }
    }

    private var materialAdapter: TemplateTextMaterialAdapter? = null
    /**
     * Set on every accepted item tap. After a successful VIP purchase, onActivityResult reapplies
     * the item at this position. It is 0 until the first tap.
     */
    private var clickMaterialPosition = 0
    /**
     * Request code for the material center screen.
     */
    private val materialRequestCode = 7001
    /**
     * Request code for the VIP screen. The two codes select the branches in onActivityResult.
     */
    internal val vipRequestCode = 7002
    private var materialListener: ((results: ArrayList<LayerData>) -> Unit)? = null
    private val viewModel by viewModels<TemplateTextViewModel>()
    /**
     * The next local page to request. It starts at 1, advances only after a non-empty page, and is
     * reset to 1 when observed materials change.
     */
    private var pageIndex = 1

    /**
     * Selection target read by markSelectedMaterial. It is set from the jump data or from a
     * material center result.
     */
    private var selectedMaterialId = ""
    private var selectedPic = ""
    /**
     * A one-shot flag. markSelectedMaterial scrolls to the first match and then clears it.
     */
    private var needScrollToPosition = false

    /**
     * The value written to the matched item's isSelect. When it is true, every non-matching item
     * is also cleared.
     */
    private var keepSelected = false
    private var jumpData: EditorMaterialJumpData? = null

    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_template_text_material
    }

    override fun initView(rootView: View) {
        (arguments?.getSerializable(EXTRA_MATERIAL_DATA) as? EditorMaterialJumpData)?.let {
            jumpData = it
            selectedMaterialId = it.materialDbBeanId
            selectedPic = it.pic
            // With keepSelected false, a matched item is marked unselected, but the list still
            // scrolls to it.
            keepSelected = false
            needScrollToPosition = true
        }

        // Tapping this view opens the material center through onClick.
        requireView().findViewById<View>(R.id.cl_material).setOnClickListener(this)
        materialAdapter = TemplateTextMaterialAdapter(null)
        // Each load-more request loads the current pageIndex. loadMaterial signals back through
        // loadMoreComplete or loadMoreEnd.
        materialAdapter?.loadMoreModule?.apply {
            loadMoreView = HorizontalMaterialLoadMoreView()
            setOnLoadMoreListener {
                loadMaterial(pageIndex)
            }
            enableLoadMoreEndClick = true
        }

        materialAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = adapter.getItem(position)
            if (item is MaterialDataItemBean) {
                // Repeat taps on the same view id within 500 ms are ignored.
                if (ClickUtil.isFastDoubleClick(view.id, 500)) {
                    return@setOnItemClickListener
                }

                // An item whose first material is already selected is not parsed again.
                if (item.materialPackageBean?.materialBeans?.get(0)?.isSelect == true) {
                    return@setOnItemClickListener
                }

                // Remembered so the VIP result branch can reapply this item.
                clickMaterialPosition = position
                item.materialPackageBean?.apply {
                    materialBeans?.get(0)?.materialIsFree()
                    BaseContext.instance.isVip()
                    useTemplateText(this, position)
                }
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = materialAdapter
        loadMaterial(pageIndex)
        // Whenever materials in either category change, paging is reset, the view model map is
        // cleared, the list is emptied and reloading starts from page 1.
        MaterialLocalData.getInstance().observeMaterialChange(
            viewLifecycleOwner,
            arrayOf(
                MaterialCategory.LABEL_TEXT_TEMPLATE,
                MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE
            ), arrayOf(
                3, 1
            )
        ) {
            launch {
                pageIndex = 1
                viewModel.clearMaterialMap()
                materialAdapter?.setNewInstance(null)
                loadMaterial(pageIndex)
            }
        }
    }

    /**
     * Null-safe because the view may already be gone when an async load finishes.
     */
    private fun scrollToPosition(position: Int) {
        view?.findViewById<RecyclerView>(R.id.recycler_view)?.scrollToTopIndex(position)
    }

    /**
     * Two paths. With jump data, only the package for that theme is loaded and marked; jumpData is
     * then cleared so later calls page through local data. Without jump data, local pages are
     * read.
     */
    private fun loadMaterial(pageIndex: Int) {
        if (jumpData != null) {
            launch {
                val data = viewModel.getMaterialPackageByThemeId(
                    themeId = jumpData!!.themeId,
                    pic = jumpData!!.pic
                )
                if (data != null) {
                    materialAdapter?.addData(data)
                    materialAdapter?.loadMoreModule?.loadMoreComplete()

                    viewModel.addListFirstIndexToMap(data.toMutableList())

                    markSelectedMaterial(selectedMaterialId, selectedPic, data)
                }
                jumpData = null
            }
            // The early return leaves pageIndex untouched, so the next load-more asks for page 1.
            return
        }

        // If compositeDisposable is null, Kotlin's safe call skips evaluating the argument, so no
        // query is built at all. Otherwise the work runs on the io scheduler and results arrive on
        // the main thread.
        compositeDisposable?.add(viewModel.getLocalTemplateTextMaterial(pageIndex)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null result is treated the same as an empty page.
                if (it != null && it.isNotEmpty()) {
                    materialAdapter?.addData(it)
                    materialAdapter?.loadMoreModule?.loadMoreComplete()
                    if (jumpData == null) {
                        this.pageIndex++
                    }
                } else {
                    // When no local page is left, the default templates are appended. This happens
                    // if the list is empty, or if its first item is not from the default theme
                    // package. A null themePackageId also counts as not default, so the defaults
                    // are added.
                    materialAdapter?.loadMoreModule?.loadMoreEnd()
                    launch {
                        val data = materialAdapter?.data ?: return@launch
                        val defaultTemplateTextList = viewModel.getDefaultTemplateTextList() ?: return@launch
                        if (data.isEmpty()) {
                            materialAdapter?.addData(defaultTemplateTextList)
                        } else {
                            //非默认文字模板
                            val themePackageId =
                                data.firstOrNull()?.materialPackageBean?.themePackageId
                            if (!themePackageId.equals("normal_template_text")) {
                                materialAdapter?.addData(defaultTemplateTextList)
                            }
                        }
                    }
                }

                // This checks the parameter, not the field.
                if (pageIndex == 1) {
                    jumpData = null
                }
            }, {
                // A load error ends load-more rather than retrying.
                materialAdapter?.loadMoreModule?.loadMoreEnd()
            }))
    }

    internal fun showRewardedDialog(
        item: MaterialDataItemBean,
        position: Int
    ) {
        // Items without a package do nothing.
        val materialPackageBean = item.materialPackageBean ?: return
        rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10117)) {
            // Each flag is checked separately: a VIP result applies the template, and a finished
            // reward applies it after extending the free period.
            if (it.isVip) {
                useTemplateText(materialPackageBean, position)
            }

            //激励视频是否播放完毕，如果播放完毕，则处理逻辑
            if (it.hasRewarded) {
                launch {
                    viewModel.updateFreeDate(item)

                    //打印一下时间，看是否修改过来
                    Timber.tag("文本模板免费到期时间").d(
                        DateUtil.formatDate(
                            materialPackageBean.materialBeans?.get(0)?.freePeriodDate?.toLong() ?: 0L,
                            "yyyy-MM-dd HH:mm:ss"
                        )
                    )
                    useTemplateText(materialPackageBean, position)
                }
            }
        }
    }

    /**
     * Applies the first default template so the editor starts with content. An empty or null
     * default list does nothing. The !! throws if that first item has no package.
     */
    override fun loadData() {
        launch {

            viewModel.getDefaultTemplateTextList()?.let {
                if (it.isEmpty()) return@launch

                //默认加载第一个
                viewModel.parseTemplateText(it[0].materialPackageBean!!)?.let { value ->
                    materialListener?.invoke(value)
                }
            }
        }
    }

    fun resetAllMaterialSelect() {
        materialAdapter?.resetAllSelect()
    }

    /**
     * First records an analytics event, using the package's categoryId or else the text-template
     * category id. Selection and the listener call happen only if parsing returns a non-null layer
     * list; otherwise the current selection stays.
     */
    internal fun useTemplateText(
        materialPackageBean: MaterialPackageBean,
        position: Int
    ) {
        launch {
            val type = MaterialCategory.LABEL_TEXT_TEMPLATE.name
            val material_id =
                materialPackageBean.categoryId ?: MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid
            addMaterialAnal(
                type,
                material_id,
                materialPackageBean.themeId,
                false
            )

            viewModel.parseTemplateText(materialPackageBean)?.let {
                materialAdapter?.singleSelect(
                    position,
                    requireView().findViewById(R.id.recycler_view)
                )

                materialListener?.invoke(it)
            }
        }
    }

    /**
     * The arguments are not used. The follow-up in onActivityResult relies on
     * clickMaterialPosition instead.
     */
    internal fun toVip(
        materialPackageBean: MaterialPackageBean,
        position: Int
    ) {
        SubscriptionVipServiceImplWrap.toVipActivityForResult(
            this,
            10117,
            vipRequestCode
        )
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.cl_material) {
            // Restricts the material center to the two text-template categories observed in
            // initView.
            val categoryList = arrayListOf(
                MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid,
                MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE.categoryid
            )
            // The material center opens only after the interstitial callback runs.
            showInterstitial(adtag = "tt_material") {
                val intent = Intent()
                intent.setClass(requireContext(), MaterialCenterActivity::class.java)
                val materialOptions = CommonUtils.createMaterialOptions(
                    null,
                    "TextTemplate",
                    getString(R.string.a206),
                    getString(R.string.anal_template_1)
                )
                CommonUtils.configureMaterialOptions(
                    materialOptions,
                    true,
                    if (categoryList.isEmpty()) arrayListOf(0) else categoryList,
                    false,
                    true
                )
                materialOptions.singleMaterialOpenDetail = false
                intent.putExtra("com.sysalor.material.material_options", materialOptions)
                // The picked result returns through onActivityResult under materialRequestCode.
                startActivityForResult(intent, materialRequestCode)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are ignored for both request codes.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                vipRequestCode -> {
                    // VIP status is checked again before reapplying. The !! throws if the item at
                    // clickMaterialPosition has no package.
                    if (BaseContext.instance.isVip()) {
                        materialAdapter?.getItem(clickMaterialPosition)?.run {
                            useTemplateText(materialPackageBean!!, clickMaterialPosition)
                        }
                    }
                }
                materialRequestCode -> {
                    data?.let {
                        // There are three outcomes. For a notify-type change, only the selection
                        // is stored. If the picture's file name is already known to the view
                        // model, the current list is re-indexed and marked. Otherwise the package
                        // is fetched and inserted at the top.
                        val result = MaterialRequestData.result(it)
                        result?.let { r ->
                            val materialDbBeanId = r.materialDbBeanId
                            val pic = r.pic

                            val changeStatus =
                                MaterialLocalData.getInstance().changeStatusLiveData.value
                            if (changeStatus?.isNotifyDataType() == true) {
                                selectedMaterialId = materialDbBeanId
                                selectedPic = pic
                                needScrollToPosition = true
                                // This exits onActivityResult completely. The stored selection and
                                // scroll flag wait for a later markSelectedMaterial call.
                                return
                            }

                            val urlFileName = UrlUtil.getUrlFileName(r.pic)
                            // A null file name is looked up as an empty key.
                            if (viewModel.containsKey(urlFileName ?: "")) {
                                // Posts a normal change through MaterialLocalData before the map
                                // is rebuilt.
                                MaterialLocalData.getInstance().postNormalChange()
                                materialAdapter?.data?.let { dataList ->
                                    viewModel.clearMaterialMap()
                                    viewModel.addListFirstIndexToMap(dataList)

                                    needScrollToPosition = true
                                    markSelectedMaterial(materialDbBeanId, pic, dataList)
                                }
                            } else {
                                launch {
                                    // 添加到第一个
                                    val element = viewModel.getMaterialPackageByThemeId(
                                        themeId = r.themeId,
                                        pic = ""
                                    )
                                    if (element != null) {
                                        materialAdapter?.addData(0, element)
                                        materialAdapter?.notifyDataSetChanged()

                                        materialAdapter?.data?.let { data ->
                                            viewModel.addListFirstIndexToMap(data.toMutableList())

                                            scrollToPosition(0)
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces any earlier listener. It receives the layers parsed by useTemplateText and
     * loadData.
     */
    fun setTemplateTextMaterialListener(function: (results: ArrayList<LayerData>) -> Unit) {
        materialListener = function
    }

    /**
     * 标记与素材id和图片匹配的素材的选中状态
     */
    private fun markSelectedMaterial(
        selectedMaterialId: String?,
        selectedPic: String,
        materialDataList: MutableList<MaterialDataItemBean>
    ) {
        // The selected file name defaults to an empty string when none can be read.
        val urlFileName = UrlUtil.getUrlFileName(selectedPic) ?: ""
        // An empty selected id leaves every item unchanged.
        if (!TextUtils.isEmpty(selectedMaterialId)) {
            for ((index, dataItemBean) in materialDataList.withIndex()) {
                try {
                    val materialBean =
                        dataItemBean.materialPackageBean?.materialBeans?.get(0)
                    val dbMaterialId = materialBean?.id
                    val dbPic = materialBean?.pic ?: ""
                    val dbUrlFileName = UrlUtil.getUrlFileName(dbPic) ?: ""
                    // A match needs an equal id and a selected file name that contains the item's
                    // file name. For example, "a_1.png" contains "a_1.png", so it matches. An item
                    // whose pic gives no file name yields an empty string, which every name
                    // contains, so its id alone decides the match.
                    if (selectedMaterialId == dbMaterialId && urlFileName.contains(dbUrlFileName)) {
                        dataItemBean.materialPackageBean?.materialBeans?.get(0)?.isSelect =
                            keepSelected

                        // Only the first match scrolls, because the flag is cleared right after.
                        if (needScrollToPosition) {
                            view?.findViewById<RecyclerView>(R.id.recycler_view)
                                ?.scrollToTopIndex(index)
                            needScrollToPosition = false
                        }
                    } else if (keepSelected) {
                        dataItemBean.materialPackageBean?.materialBeans?.get(0)?.isSelect = false
                    }
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * 添加自定义素材
     * 插入到下标0，并刷新adapter
     */
    fun addCustomMaterialToList(materialPackageBean: MaterialPackageBean) {
        // Wraps the package as an unselected item of type 2.
        val dataItemBean = MaterialDataItemBean(
            2,
            materialPackageBean,
            false
        )

        materialAdapter?.addData(0, dataItemBean)

        // Only this new item is added to the map, not the whole list.
        viewModel.addListFirstIndexToMap(mutableListOf(dataItemBean))

        // requireView throws if the fragment has no view at this point.
        requireView().findViewById<RecyclerView>(R.id.recycler_view)
            .smoothScrollToPosition(0)
    }
}
