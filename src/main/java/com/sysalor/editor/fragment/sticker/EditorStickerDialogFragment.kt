/*
 * Shows a bottom-anchored sticker picker dialog whose horizontal tab strip and ViewPager2 stay in
 * step: every batch of tabs passes through addFragments, which appends it to both the tab adapter
 * and the stickerTabs list the pager reads, so tab N and page N match. Local tabs from the view
 * model load first, and remote tabs are then appended page by page through the strip's load-more
 * module, minus any already shown. A stored theme package id, from the launch arguments or from
 * the material center result, picks the tab selected after each load or rebuild. When the material
 * store reports a sticker change, both lists are cleared and rebuilt from local data and the
 * selection is applied again.
 */
package com.sysalor.editor.fragment.sticker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.sysalor.ad.AdManager
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ListUtil
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.service.appimage.AppImageServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.sticker.StickerTabAdapter
import com.sysalor.editor.adapter.sticker.StickerViewPager2Adapter
import com.sysalor.editor.bean.sticker.StickerTabBean
import com.sysalor.editor.dialog.BaseDialogFragment
import com.sysalor.editor.manager.layoutmanager.WrapContentLinearLayoutManager
import com.sysalor.editor.viewmodel.EditorStickerViewModel
import com.sysalor.material.MaterialOptions
import app.config.AppConfig
import app.util.CommonUtils
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.ui.activity.MaterialCenterActivity
import com.sysalor.material.util.MaterialCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber
import androidx.interpolator.view.animation.LinearOutSlowInInterpolator

class EditorStickerDialogFragment : BaseDialogFragment() {

    /**
     * Both adapters are created in initView, so they stay null until the view exists and every use
     * goes through safe calls.
     */
    private var tabAdapter: StickerTabAdapter? = null
    private var viewPagerAdapter: StickerViewPager2Adapter? = null
    private var resetStickerRunning: Boolean = false
    private var materialJumpData: EditorMaterialJumpData? = null
    /**
     * Request code for the material center launch; onActivityResult acts only on results carrying
     * it.
     */
    private val materialRequestCode = 1002
    private val pageSize = 20
    /**
     * Next remote page to request; it is reset to 1 whenever the lists are rebuilt, so load-more
     * starts over from the first remote page.
     */
    private var page = 1
    private val viewModel: EditorStickerViewModel by viewModels()
    /**
     * The pager adapter receives this exact list in initView, so it must be cleared and appended
     * only together with the tab adapter's data, or pages and tabs drift apart.
     */
    private var stickerTabs = mutableListOf<StickerTabBean>()

    /**
     * No-op until addStickerListener replaces it.
     */
    private var stickerListener: ((stickerBitmap: Bitmap) -> Unit) = {

    }

    /**
     * An empty id means no preset, and selection falls back to index 1; otherwise tabs are matched
     * against their apiType.
     */
    private var themePackageId: String = ""

    companion object {
        const val MATERIAL_DATA = "MATERIAL_DATA"
        const val TAG = "stickerDialog"

        fun newInstance(): EditorStickerDialogFragment {
            return EditorStickerDialogFragment()
        }

        /**
         * The jump data travels as a serializable argument; initView reads its themePackageId to
         * decide the first tab to select.
         */
        fun newInstance(editorMaterialJumpData: EditorMaterialJumpData): EditorStickerDialogFragment {
            val editorStickerShowDialog = EditorStickerDialogFragment()
            val bundle = Bundle()
            bundle.putSerializable(MATERIAL_DATA, editorMaterialJumpData)
            editorStickerShowDialog.arguments = bundle
            return editorStickerShowDialog
        }
    }

    /**
     * Appending to both lists in one place is what keeps tab positions equal to page positions.
     */
    private fun addFragments(list: List<StickerTabBean>) {
        tabAdapter?.addData(list)
        stickerTabs.addAll(list)
        viewPagerAdapter?.notifyDataSetChanged()
    }

    /**
     * Matches apiType exactly; if several tabs match, the last one wins because each match calls
     * setCurrentItem, and with no match the pager is left where it is. The page change then
     * highlights the tab through the page callback.
     */
    private fun selectStickerByThemePackageId() {
        tabAdapter?.data?.forEachIndexed { index, item ->
            if (themePackageId == item.apiType) {
                Timber.tag("贴纸").d("列表中存在该贴纸选项，直接选中")
                requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(
                    index, false
                )
            }
        }
    }

    @Suppress("CheckResult")
    private fun loadSticker(page: Int) {
        // With no disposable container nothing is requested and load-more is never completed or
        // failed.
        compositeDisposable?:return
        // Holds the page size before filtering, so the subscriber can tell a server page that was
        // empty from one that held only duplicates.
        var remoteCount = 0
        compositeDisposable!!.add(viewModel.serviceStickerTabs(page, pageSize)
            .map { it.toMutableList() }
            .observeOn(AndroidSchedulers.mainThread())
            .map { pageList ->
                remoteCount = pageList.size
                // Drop remote tabs that are already shown
                for (index in pageList.size - 1 downTo 0) {
                    val remoteTab = pageList[index]
                    // The test is a substring test on the shown tab's apiType, so a shown tab
                    // whose apiType contains the remote one hides it; with no tab adapter every
                    // remote tab is kept.
                    val any = tabAdapter?.data?.any { item ->
                        item.apiType.contains(remoteTab.apiType)
                    }
                    any?.let {
                        if (it) {
                            pageList.removeAt(index)
                        }
                    }
                }
                pageList
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // An empty remote page ends load-more, and a page with no new tabs moves on to the
                // next page. The page number only advances after a non-empty success, so a failed
                // request is retried with the same page.
                if (ListUtil.isEmpty(it)) {
                    // Example: the server returns 20 tabs, all already shown, so the filtered list
                    // is empty but remoteCount is 20; page is bumped and the next page is fetched
                    // at once, with no new load-more trigger needed.
                    if (remoteCount > 0) {
                        this@EditorStickerDialogFragment.page++
                        loadSticker(this@EditorStickerDialogFragment.page)
                    } else {
                        tabAdapter?.loadMoreModule?.loadMoreEnd()
                    }
                } else {
                    addFragments(it)
                    tabAdapter?.loadMoreModule?.loadMoreComplete()
                    this@EditorStickerDialogFragment.page++
                }
            }, {
                tabAdapter?.notifyDataSetChanged()
                tabAdapter?.loadMoreModule?.loadMoreFail()
            }))
    }

    /**
     * Paging state and the shared list are reset here so a recreated view starts again from page 1
     * with no pages.
     */
    override fun initView(rootView: View) {
        context?.analysis(R.string.anal_com_editor, R.string.anal_sticker, R.string.anal_page_start)

        page = 1
        stickerTabs.clear()

        // Only the side effect of the refresh is wanted; both callbacks ignore the result, and the
        // disposable is kept so it is disposed with the others.
        AppImageServiceWrap.updateFreeMaterialCount()
            ?.subscribe({

            }, {

            })?.let {
                compositeDisposable?.add(
                    it
                )
            }

        // Runs on the fragment's lifecycle scope, so the preload is cancelled when the fragment is
        // destroyed.
        lifecycleScope.launch { AdManager.getInstance().preloadAd("materialunlock_ad_rewarded") }

        // The adapter starts with no data; with auto load-more on, the module calls loadSticker
        // with the current page when the strip reaches its end.
        tabAdapter = StickerTabAdapter(null).apply {
            loadMoreModule?.apply {
                setOnLoadMoreListener {
                    loadSticker(page)
                }
                isAutoLoadMore = true
                loadMoreView = HorizontalMaterialLoadMoreView()
            }
        }

        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager =
            WrapContentLinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = tabAdapter
        // A tab click only moves the pager; the page callback below then highlights and scrolls
        // the tab.
        tabAdapter?.setOnItemClickListener { _, _, position ->
            requireView().findViewById<ViewPager2>(R.id.view_pager2).currentItem = position
        }
        viewPagerAdapter = StickerViewPager2Adapter(this, stickerTabs)
        viewPagerAdapter?.addStickerListener(stickerListener)
        requireView().findViewById<ViewPager2>(R.id.view_pager2).adapter = viewPagerAdapter
        requireView().findViewById<ViewPager2>(R.id.view_pager2).registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // getChildAt takes an index among attached children, so position minus the first
                // visible position turns an adapter position into a child index, e.g. position 5
                // with first visible 3 gives child 2. A tab that is off screen gives a null child,
                // the exception is swallowed, and the strip is not scrolled.
                try {
                    tabAdapter?.singleSelect(
                        position,
                        requireView().findViewById<RecyclerView>(R.id.recycler_view)
                    )
                    val layoutManager =
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager
                    val lin =
                        layoutManager as LinearLayoutManager //获取当前可见范围的第一项position

                    val firstItemPosition = lin.findFirstVisibleItemPosition()
                    val layoutManager2 =
                        requireView().findViewById<RecyclerView>(R.id.recycler_view).layoutManager
                    val lin2 = layoutManager2 as LinearLayoutManager //获取当前可见范围的最后一项position

                    val lastItemPosition = lin2.findLastVisibleItemPosition()
                    val leftItemView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
                        .getChildAt(position - firstItemPosition).left
                    val rightItemView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
                        .getChildAt(lastItemPosition - position).left
                    // The strip is scrolled by half the difference of the two children's left
                    // edges, with a decelerating interpolator.
                    requireView().findViewById<RecyclerView>(R.id.recycler_view)
                        .smoothScrollBy((leftItemView - rightItemView) / 2, 0, LinearOutSlowInInterpolator())
                } catch (e: Exception) {

                }

            }
        })
        requireView().findViewById<AppCompatImageView>(R.id.iv_sticker_material)
            .setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    // The material center opens only from inside the showInterstitial callback;
                    // its result returns to onActivityResult under materialRequestCode.
                    showInterstitial(adtag = "sticker") {
                        val intent = Intent()
                        intent.setClass(requireContext(), MaterialCenterActivity::class.java)

                        val categoryIds = mutableListOf<Int>()
                        categoryIds.add(MaterialCategory.Sticker.categoryid)

                        val options = MaterialOptions().apply {
                            materialTypeApi = "Stickers_polish_ver"
                            toolBarTitle = requireContext().getString(R.string.e_sticker_sticker)
                            analPrefix = getString(R.string.anal_editor_sticker_material)
                        }

                        //配置MaterialOptions
                        CommonUtils.configureMaterialOptions(
                            options,
                            false,
                            ArrayList(if (categoryIds.isEmpty()) listOf(0) else categoryIds),
                            AppConfig.isTestServer,
                            true
                        )

                        options.singleMaterialOpenDetail = false
                        intent.putExtra("com.sysalor.material.material_options", options)
                        startActivityForResult(intent, materialRequestCode)
                    }
                }
            })
        // Confirm just closes the dialog; nothing else is saved.
        requireView().findViewById<AppCompatImageView>(R.id.iv_add_confirm)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    dismiss()
                }
            })
        arguments?.let {
            val data = it.getSerializable(MATERIAL_DATA)
            // The safe cast leaves materialJumpData null and themePackageId unchanged when the
            // argument is missing or of another type.
            materialJumpData = (data as? EditorMaterialJumpData)
            materialJumpData?.let {
                themePackageId = it.themePackageId
            }
        }
        // Tabs are added before any selection, since setCurrentItem needs the pager to have items;
        // ViewPager2 clamps index 1 to the last page when only one exists.
        launch(Dispatchers.Main) {
            addFragments(viewModel.localStickerTabs())
            if (themePackageId.isEmpty()) {
                requireView().findViewById<ViewPager2>(R.id.view_pager2)?.setCurrentItem(1, false)
            } else {
                selectStickerByThemePackageId()
            }
        }

        // Bound to viewLifecycleOwner, so the observer stops with the view; each sticker change
        // rebuilds both lists from local data.
        MaterialLocalData.getInstance()
            .observeMaterialChange(
                viewLifecycleOwner,
                arrayOf(MaterialCategory.Sticker),
                arrayOf(3, 1)
            ) {
                launch {
                    resetStickerRunning = true
                    page = 1
                    // Both lists are emptied before re-adding so positions line up again, and page
                    // is reset so load-more refetches remote tabs from page 1.
                    tabAdapter?.setNewInstance(null)
                    stickerTabs.clear()
                    addFragments(viewModel.localStickerTabs())
                    if (themePackageId.isEmpty()) {
                        requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(1, false)
                    } else {
                        // Unlike selectStickerByThemePackageId this uses a substring match, and
                        // the last matching index wins: matches at 2 and 5 select 5; with none,
                        // index 1.
                        var seletedIndex = 1
                        tabAdapter?.data?.forEachIndexed { index, item ->
                            if (item.apiType.contains(themePackageId)) {
                                seletedIndex = index
                            }
                        }
                        resetStickerRunning = false
                        requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(
                            seletedIndex, false
                        )
                        // Called directly because ViewPager2 fires no onPageSelected when
                        // setCurrentItem targets the page already shown.
                        tabAdapter?.singleSelect(
                            seletedIndex, requireView().findViewById<RecyclerView>(R.id.recycler_view)
                        )
                    }
                    // Puts load-more back in its ready state so remote pages can be fetched again
                    // after the rebuild.
                    tabAdapter?.loadMoreModule?.loadMoreComplete()
                    viewPagerAdapter?.notifyDataSetChanged()

                    resetStickerRunning = false
                }

            }
        
    }

    /**
     * The listener is handed to the pager adapter in initView, so it must be set before the view
     * is created; a later call only replaces the field and does not reach the adapter.
     */
    fun addStickerListener(sticker: (stickerBitmap : Bitmap) -> Unit) {
        stickerListener = sticker
    }

    override fun getLayoutId(): Int {
        return R.layout.e_editor_sticker_dialog_fragment
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the material center request is handled; a result with no
        // data intent is ignored.
        if (resultCode == Activity.RESULT_OK && requestCode == materialRequestCode) {
            data?.let { resultData ->
                MaterialLocalData.getInstance().postNormalChange()
                val dataSerializable = resultData.getSerializableExtra("material_result_data")
                (dataSerializable as? MaterialRequestData)?.themePackageId?.let { resultThemeId ->

                    val isNotifyDataType = MaterialLocalData.getInstance().changeStatusLiveData.value?.isNotifyDataType()

                    // When the change status is of the notify-data kind only the id is stored; the
                    // change observer's rebuild reads themePackageId to pick the tab.
                    if (isNotifyDataType == true) {
                        themePackageId = resultThemeId
                    } else {
                        // Otherwise the tab is looked up by exact apiType among the tabs already
                        // shown, and found tabs are selected in place without reloading.
                        var isFindSucess = false
                        tabAdapter?.data?.forEachIndexed { index, item ->
                            if (resultThemeId == item.apiType) {
                                Timber.tag("贴纸").d("列表中存在该贴纸选项，直接选中")
                                requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(
                                    index, false
                                )
                                isFindSucess = true
                            }
                        }
                        // A tab missing from the list triggers a local rebuild; the matching local
                        // tab gets isSelect true and the rest false, and index 1 is used when none
                        // matches. themePackageId itself is not changed in this path.
                        if (!isFindSucess) {
                            Timber.tag("贴纸").d("列表中不存在该贴纸选项，从新获取列表")
                            launch {
                                page = 1
                                tabAdapter?.setNewInstance(null)
                                stickerTabs.clear()
                                // The pager is told of the cleared list before the local tabs
                                // arrive, so it drops pages for entries that no longer exist.
                                viewPagerAdapter?.notifyDataSetChanged()

                                val localTabs = viewModel.localStickerTabs()
                                var seletedIndex = 1
                                localTabs.forEachIndexed { index, item ->
                                    if (resultThemeId == item.apiType) {
                                        item.isSelect = true
                                        seletedIndex = index
                                    } else {
                                        item.isSelect = false
                                    }
                                }
                                addFragments(localTabs)
                                viewPagerAdapter?.notifyDataSetChanged()
                                requireView().findViewById<ViewPager2>(R.id.view_pager2).setCurrentItem(
                                    seletedIndex, false
                                )
                                tabAdapter?.singleSelect(
                                    seletedIndex, requireView().findViewById<RecyclerView>(R.id.recycler_view)
                                )
                                tabAdapter?.notifyDataSetChanged()
                                tabAdapter?.loadMoreModule?.loadMoreComplete()
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Uses a title-less, full-screen bottom dialog theme; onStart then sizes and places the
        // window.
        setStyle(STYLE_NO_TITLE, R.style.e_AppTheme_Dialog_LightDialog_FullScreen_BottomDialog)
    }

    override fun onStart() {
        super.onStart()
        // The window sits at the bottom, full width and only as tall as its content.
        // FLAG_NOT_FOCUSABLE keeps key focus and the soft keyboard with the window behind and also
        // lets touches outside the dialog pass through to it.
        dialog?.window?.setGravity(Gravity.BOTTOM)
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog?.window?.setDimAmount(0f) // 将背景设置为透明。
        dialog?.window?.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
    }

    /**
     * Turns off swiping only; tab clicks still change pages, since setCurrentItem ignores this
     * setting. It throws if the view does not exist yet.
     */
    fun setViewPagerUserInputEnabled(boolean: Boolean) {
        requireView().findViewById<ViewPager2>(R.id.view_pager2).isUserInputEnabled = boolean
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
