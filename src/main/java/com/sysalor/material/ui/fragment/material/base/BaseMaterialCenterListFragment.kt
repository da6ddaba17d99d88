/*
 * Shows a paged, pull-to-refresh grid of material packages. Pages come from the subclass's
 * fetchMaterials and are mapped, decorated and shown by loadPage on the main thread. The shared
 * page counter is reset to 1 by refresh and retry and moves forward only after a non-empty page is
 * shown, so load-more asks for the next page not yet fetched. Tapping an item either starts a
 * download through MaterialViewModel or, if it is already downloaded, hands the package to the
 * host activity through ResultData, possibly after an interstitial ad for fonts. onActivityResult
 * handles the VIP and font-import returns, and onDestroy unregisters the ad receiver and destroys
 * item ads.
 */
package com.sysalor.material.ui.fragment.material.base

import android.accounts.NetworkErrorException
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.sysalor.ad.AdLoad
import com.sysalor.ad.AdManager
import com.sysalor.ad.adbase.AdBroadcastReceiver
import app.ad.listener.AdBroadcaster
import com.sysalor.material.MaterialManager
import com.sysalor.material.MaterialOptions
import com.sysalor.material.R
import com.sysalor.material.adapter.MaterialCenterAdapter
import com.sysalor.material.bean.FileDirectoryBean
import com.sysalor.material.bean.MaterialCenterMutipleEntity
import com.sysalor.material.bean.db.MaterialPackageBean
import com.sysalor.material.bean.ImportFontItemEntity
import com.sysalor.material.data.local.MaterialLocalData
import material.local.convert.MaterialStatusObserver
import material.list.action.DownloadErrorConsumer
import material.list.action.DownloadingConsumer
import material.list.action.MaterialItemClickListener
import com.sysalor.material.service.MaterialCenterLocalDataRepository
import com.sysalor.material.util.MaterialCategory
import com.sysalor.material.util.MaterialChangeStatus
import com.sysalor.material.util.MaterialListFragmentFactory
import com.sysalor.material.util.ResultData
import com.sysalor.material.util.ToastUtil
import com.sysalor.material.util.UriUtil
import com.sysalor.material.util.log
import com.sysalor.material.util.resultData
import com.sysalor.material.util.toast
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.material.viewmodels.MaterialMapper
import com.sysalor.material.viewmodels.MaterialViewModel
import com.sysalor.material.viewmodels.font.ImportFontViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.net.ConnectException
import java.net.UnknownHostException
import kotlinx.android.synthetic.main.material_fragment_material_center.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

abstract class BaseMaterialCenterListFragment :
    BaseMaterialFragment(R.layout.material_fragment_material_center) {

    /**
     * Read from the fragment arguments in initViews. When the argument is missing it stays null,
     * and every options?. check below then takes its default branch.
     */
    var options: MaterialOptions? = null
    /**
     * The last tapped entity. The interstitial close callback reads it, so the package returned
     * after the ad is the one chosen before the ad was shown.
     */
    private var selectedEntity: MaterialCenterMutipleEntity? = null

    /**
     * Kept so that onDestroy can unregister the receiver registered for the font interstitial.
     */
    private var adReceiver: AdBroadcastReceiver? = null

    override fun initViews() {
        // 获取素材配置
        options = arguments?.getSerializable("material_options") as? MaterialOptions
        // 设置Adapter
        adapter = MaterialCenterAdapter().apply {
            // With preLoadNumber 2, loading starts when the list is within two items of its end.
            // The listener passes the current page, which loadPage increments only after a
            // successful non-empty page.
            loadMoreModule?.apply {
                loadMoreView = BaseQuickLoadMoreView(BaseQuickLoadMoreView.LOAD_MORE_VERTICAL)
                preLoadNumber = 2
                setOnLoadMoreListener {
                    loadPage(page)
                }
                isEnableLoadMore = true
            }
            setOnItemClickListener(MaterialItemClickListener(this@BaseMaterialCenterListFragment))
        }

        recycler_view.apply {
            // The grid has 6 spans, and each item's gridSpan sets its width. For example, gridSpan
            // 2 gives three items per row and 6 gives a full row. A null item falls back to a full
            // row.
            layoutManager =
                GridLayoutManager(this@BaseMaterialCenterListFragment.context, 6)
            adapter = this@BaseMaterialCenterListFragment.adapter
        }

        adapter?.setEmptyView(R.layout.material_layout_list_empty_load_view)
        adapter?.setGridSpanSizeLookup { _, _, position ->
            adapter?.getItem(position)?.gridSpan ?: 6
        }

        // 读取素材数据
        page = 1
        // page is set to 1 alongside this call, so after a successful first page the next
        // load-more requests page 2.
        loadPage(1)

        swipe_refresh_layout.apply {
            setColorSchemeResources(R.color.material_colorAccent)
            // A refresh restarts from page 1, so loadPage replaces the list instead of appending
            // to it.
            setOnRefreshListener {
                page = 1
                isRefreshing = true
                loadPage(page)
            }
        }

        // 素材删除(1)或下载(2)后刷新列表，点击即下载时下载状态由列表自己刷新
        val materialLocalData = MaterialLocalData.getInstance()
        // An empty category array is passed when options or its categoryIds is null.
        materialLocalData.changeStatusLiveData.observe(
            viewLifecycleOwner, MaterialStatusObserver(
                materialLocalData,
                options?.categoryIds?.toTypedArray() ?: arrayOf(),
                arrayOf(1, 2),
                { status: Int ->
                    if (!(status == 2 && options?.clickListItemDownload == true)) {
                        adapter?.notifyDataSetChanged()
                    }
                },
                false
            )
        )
    }

    fun onViewCreatedHook(view: View) {

    }

    var adapter: MaterialCenterAdapter? = null

    /**
     * Subscribed on the io scheduler by loadPage. An empty or null result after mapping is treated
     * as the end of the list.
     */
    abstract fun fetchMaterials(pageIndex: Int): Observable<MutableList<MaterialCenterMutipleEntity>>

    var page = 1

    /**
     * Compared in onActivityResult to route a VIP return to removeVipCardItems.
     */
    val requestCodeVip = 1221

    val requestCodeImportFont = 1222

    private val addFontAdPlacement = "add_font_ad"

    /**
     * Taps on an item that is downloading are ignored. A downloaded font may show an interstitial
     * first, other downloaded packages are returned at once, and undownloaded packages start a
     * download.
     */
    open fun onItemDownloadOrUse(
        bean: MaterialCenterMutipleEntity,
        position: Int
    ) {
        if (bean.isDownloading) {
            return
        }
        selectedEntity = bean
        val materialPackageBean = bean.materialPackageBean
        if (materialPackageBean?.isDownload == true) {
            val selectFontCategoryId = materialPackageBean.categoryId
            if (selectFontCategoryId == MaterialCategory.Font.categoryid) {
                // Fallback used when no ad is ready or takeAd yields null, so the font is still
                // returned without an ad.
                val unit: () -> Unit = {
                    returnMaterialResult(bean)
                }
                val adId = addFontAdPlacement
                if (AdManager.getInstance().isAdReady(adId)) {
                    AdManager.getInstance().takeAd(adId)?.let { ad ->
                        val tag = "add_font_interstitial"
                        // The receiver is registered under the same tag that is given to
                        // AdBroadcaster, so the close event of this ad reaches it and returns
                        // selectedEntity.
                        adReceiver = AdBroadcastReceiver.register(requireActivity(), tag).apply {
                            configureListener {
                                onAdClose {
                                    selectedEntity?.let {
                                        returnMaterialResult(it)
                                    }
                                }
                            }
                        }
                        AdLoad.showInterstitialAd(
                            requireActivity(),
                            ad,
                            AdBroadcaster(tag)
                        )
                    } ?: unit()
                } else {
                    unit()
                }
            } else {
                returnMaterialResult(bean)
            }
        } else if (!bean.isDownloading) {
            materialPackageBean?.let {
                // DownloadingConsumer runs on subscribe and DownloadErrorConsumer handles failure.
                // On completion the code waits 200 ms, clears the flag and redraws only that row
                // through updateDownloadStatus.
                materialViewModel?.downloadMaterial(materialPackageBean)
                    ?.doOnSubscribe(DownloadingConsumer(this, bean, position))
                    ?.subscribe({}, DownloadErrorConsumer(this, bean, position), {
                        launch {
                            delay(200)
                            bean.isDownloading = false
                            adapter?.updateDownloadStatus(recycler_view, position)
                        }
                    })
            }
        }
    }

    /**
     * Refuses items still downloading. Otherwise it stores the package in ResultData under 2 and
     * calls resultData on the activity.
     */
    open fun returnMaterialResult(bean: MaterialCenterMutipleEntity) {
        if (bean.isDownloading) {
            return
        }
        ResultData.addResultData(
            2,
            bean.materialPackageBean
        )
        requireActivity().resultData()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK returns are handled, so a cancelled VIP or import screen changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == requestCodeVip) {
                removeVipCardItems()
            } else if (requestCode == requestCodeImportFont) {
                val uriStr = data?.data?.toString()
                log("导入字体", uriStr)
                data?.data?.let {
                    launch {
                        // The display name is resolved on Dispatchers.IO. A null name becomes an
                        // empty string in the FileDirectoryBean.
                        val fileDirectoryBean = withContext(Dispatchers.IO) {
                            val uriName = UriUtil.getUriName(importFontViewModel.getApplication<Application>(), it)
                            val directoryBean = FileDirectoryBean(1, "", uriName ?: "", it, 0, 0)
                            log("导入的自定义文字", directoryBean.toString())
                            return@withContext directoryBean
                        }
                        // A null result from importFont shows a long toast. On success, an
                        // InsertStatus for the font category is posted so observers refresh, and
                        // the new package is returned through resultData(true).
                        val localPackageBean = importFontViewModel.importFont(fileDirectoryBean)
                        if (localPackageBean != null) {
                            MaterialCenterLocalDataRepository
                                .getInstance()
                                .postMaterialChange(
                                    MaterialChangeStatus.InsertStatus(
                                        MaterialCategory.Font.categoryid
                                    )
                                )
                            context?.let { context ->
                                toast(context, "综合编辑_文本_导入_导入成功")
                            }

                            ResultData.addResultData(
                                2,
                                localPackageBean
                            )
                            requireActivity().resultData(true)
                        } else {
                            ToastUtil.longBottom(R.string.a212)
                        }
                    }
                }
            }
        }
    }

    /**
     * Removes entries of itemType 1, the VIP card that loadPage inserts as
     * MaterialCenterMutipleEntity(1), but only if the user is now VIP.
     */
    open fun removeVipCardItems() {
        if (MaterialManager.instance.isVip) {
            adapter?.run {
                setNewInstance(data.filter { it.itemType != 1 }
                    .toMutableList())
            }
        }
    }

    /**
     * Fragment-scoped through viewModels, so it lives as long as this fragment.
     */
    private val importFontViewModel by viewModels<ImportFontViewModel>()

    val materialViewModel by viewModels<MaterialViewModel>()

    /**
     * Each subscription is added to disposables. The success, error and completion callbacks all
     * run on the main thread because of observeOn.
     */
    fun loadPage(pageIndex: Int) {
        disposables.add(fetchMaterials(pageIndex)
            .map(MaterialMapper.mapper)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ entities ->
                swipe_refresh_layout?.isRefreshing = false
                adapter?.removeEmptyView()
                // An empty first page clears the list. An empty later page keeps existing data.
                // Both call loadMoreEnd, so no further pages are requested.
                if (entities.isNullOrEmpty()) {
                    if (pageIndex == 1) {
                        adapter?.setNewInstance(null)
                    }
                    adapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    if (pageIndex == 1) {
                        // When the first page has exactly one entity and singleMaterialOpenDetail
                        // is set, its detail opens without animation. The return skips
                        // loadMoreComplete and page++.
                        if (entities.size == 1 && options?.singleMaterialOpenDetail == true) {
                            entities[0].materialPackageBean?.let {
                                openMaterialDetail(it, false)
                            }
                            return@subscribe
                        }
                        // The VIP card goes to index 0 for non-VIP users when showVipCard is true.
                        if (options?.showVipCard == true && !MaterialManager.instance.isVip && materialViewModel != null) {
                            entities.add(0, MaterialCenterMutipleEntity(1))
                        }
                        if (!options?.categoryIds.isNullOrEmpty()) {
                            val id = options?.categoryIds?.get(0)
                            if (id == MaterialCategory.Font.categoryid) {
                                // The import-font entry is placed at index 1 when showVipCard is
                                // not false and the user is not VIP, otherwise at 0. For example,
                                // with showVipCard true and a non-VIP user, the VIP card sits at 0
                                // and import at 1.
                                entities.add(
                                    if (options?.showVipCard != false && !MaterialManager.instance.isVip) {
                                        1
                                    } else {
                                        0
                                    },
                                    ImportFontItemEntity
                                )
                            }
                        }
                        adapter?.setNewInstance(entities)
                    } else {
                        adapter?.addData(entities)
                    }
                    adapter?.removeEmptyView()
                    adapter?.loadMoreModule?.loadMoreComplete()
                    // Incremented only here, after a non-empty page, so a failed or empty load
                    // retries the same page number.
                    page++
                }
            }, {
                // Any error stops the refresh spinner and ends load-more. Only the three network
                // exceptions replace the empty view with a retry view; other errors keep the
                // current empty view.
                swipe_refresh_layout?.isRefreshing = false
                adapter?.loadMoreModule?.loadMoreEnd()

                // 网络异常时显示重试页面
                when (it) {
                    is ConnectException,
                    is NetworkErrorException,
                    is UnknownHostException -> {
                        adapter?.setEmptyView(
                            LayoutInflater.from(context).inflate(R.layout.material_no_network_empty_view, null).apply {
                                findViewById<AppCompatButton>(R.id.btn_retry).setOnClickListener {
                                    adapter?.setEmptyView(R.layout.material_layout_list_empty_load_view)

                                    // Retry shows the loading empty view again and restarts from
                                    // page 1.
                                    page = 1
                                    loadPage(page)
                                }
                            }
                        )
                    }
                }
            }, {
                // Runs only when the stream completes. It preloads the material_list_native ad in
                // lifecycleScope.
                try {
                    lifecycleScope.launch {
                        AdManager.getInstance().preloadAd("material_list_native")
                    }
                } catch (e: Exception) {
                }
            }))
    }

    /**
     * Nothing happens if the factory returns no fragment or the fragment is detached. Otherwise
     * the detail replaces fl_detail_content and is added to the back stack under its class name,
     * so Back returns to the list.
     */
    fun openMaterialDetail(materialPackageBean: MaterialPackageBean, withAnimation: Boolean) {
        val factory = MaterialListFragmentFactory()
        val fragment = factory.getMaterialDetailFragment(materialPackageBean)
        if (fragment != null) {
            val fragmentActivity = activity
            if (fragmentActivity != null) {
                val fragmentManager = fragmentActivity.supportFragmentManager
                val mFragmentTransaction = fragmentManager.beginTransaction()
                //添加动画效果
                mFragmentTransaction.setCustomAnimations(
                    if (withAnimation) R.anim.material_slide_in else 0,
                    0,
                    0,
                    if (withAnimation) R.anim.material_slide_out else 0
                )
                mFragmentTransaction.replace(R.id.fl_detail_content, fragment)
                mFragmentTransaction.addToBackStack(fragment.javaClass.simpleName)
                mFragmentTransaction.commit()
            }
        }
    }

    /**
     * Unregisters the ad receiver first, then destroys the ad request of every list item that
     * carries one, before calling the superclass.
     */
    override fun onDestroy() {
        try {
            adReceiver?.run {
                activity?.unregisterReceiver(this)
                adReceiver = null
            }
        } catch (e: Exception) {
        }

        adapter?.data
            ?.filter { it.adRequest != null }
            ?.map { it.adRequest }
            ?.forEach {
                it?.let { AdLoad.destroy(it) }
            }

        super.onDestroy()
    }
}
