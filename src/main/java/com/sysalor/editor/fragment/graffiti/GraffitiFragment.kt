/*
 * Runs a graffiti editor over one photo. It takes the photo from a cache or the launching intent
 * and stacks a background layer and a blank graffiti layer of the same size in an EditorView. It
 * then wires a color picker, a brush-size slider, brush-type buttons and a paged, horizontally
 * scrolling material list. A tapped material passes through a download check, a custom-text dialog
 * or a VIP/ad lock before applyMaterialSelection uses it. Results from the graffiti request and
 * the VIP screen come back through onActivityResult, and selectedIndex carries the tapped position
 * across the VIP round trip.
 */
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
import kotlin.jvm.internal.Ref
import timber.log.Timber

class GraffitiFragment : BaseFragment() {
    companion object {
        /**
         * Request code that onActivityResult matches to handle a returned graffiti material; 2020
         * is the separate code passed to toVipActivityForResult and matched there as well.
         */
        const val REQUEST_MORE_GRAFFITI = 2019

        fun newInstance() = GraffitiFragment()
    }

    var graffitiAdapter: GraffitiMaterialAdapter? = null
    var editorView: EditorView? = null
    var graffitiLayer: GraffitiLayer? = null
    var sourceBitmap: Bitmap? = null
    var colorFragment: ColorFragment? = null
    /**
     * Adapter position of the last non-text item that passed the download check, kept so a
     * successful VIP result (request 2020) can reapply the same item.
     */
    private var selectedIndex = 0

    val viewModel by viewModels<GrafiitiViewModel>()

    var brushType = -1
    var brushIndex = -1
    var brushColor = Color.YELLOW
    /**
     * Same starting value as the seek_bar.progress set in initView.
     */
    var brushSize = 30f
    var brushWidth:Float = 30f

    var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? = AdServiceWrap.rewardedVideoTipsLauncher(this)


    override fun getLayoutId() = R.layout.e_fragment_graffiti

    override fun initView(rootView: View) {
        // The cached bitmap wins; the intent URI is decoded, with orientation correction, only
        // when the cache is empty.
        sourceBitmap = BitmapCache.inputBitmap
        if (sourceBitmap == null) {
            val intentUri = ImageMediaStoreUtil.getIntentUri(activity?.intent)
            if (intentUri != null) {
                sourceBitmap = BitmapUtil.decodeUriAndCorrectDirection(requireContext(), intentUri)
            }
        }
        // finish() does not stop initView, so each later block repeats the usability test and
        // skips editor and cutout setup for an unusable bitmap.
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
        }

        iv_back.setOnClickListener(BackClickListener(this))
        iv_export.setOnClickListener(ExportClickListener(this))
        iv_tutorial.setOnClickListener(TutorialClickListener(this))

        // EditorView
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
        } else {
            sourceBitmap?.let {
                editorView = EditorView(requireContext(), it).apply {
                    isAdsorption = false
                    currFun = EditorView.Fun.GRAFFITI
                }
                fl_editor.addView(editorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                editorView?.addLayer(BackgroundLayer(
                    editorView!!,
                    it
                ).init())

                // Blank ARGB_8888 canvas sized like the photo, at 4 bytes per pixel, so a
                // 1080x1440 photo costs 6,220,800 bytes for this layer alone.
                val bitmap = Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888)
                graffitiLayer = GraffitiLayer(editorView!!, bitmap).apply {
                    init()
                }
                editorView?.addLayer(graffitiLayer!!)
            }
            // The mode button cycles which part of the photo the graffiti covers.
            iv_graffiti_mode.setOnClickListener(EditorModeClickListener(this))
        }
        // ColorPicker
        colorFragment = ColorFragment().apply {
            setOnColorChangedListener(GraffitiColorChangedCallback(this@GraffitiFragment))
        }
        // replace() clears any fragment already in fl_color_picker, so the picker is never stacked
        // twice in that container.
        childFragmentManager.beginTransaction().replace(R.id.fl_color_picker, colorFragment!!).commit()
        // 切图
        if (!sourceBitmap.isUseful()) {
            activity?.finish()
        } else {
            // The loading view is shown before the coroutine starts, so it is up while
            // GraffitiCutoutLoader runs.
            view_loading?.isVisible = true
            launch {
                GraffitiCutoutLoader(this@GraffitiFragment).load()
            }
        }

        // Seek
        seek_bar.setOnSeekBarChangeListener(BrushSizeSeekBarListener(this))
        // Only sets the slider; the performClick at the end of initView applies brushSize to the
        // layer.
        seek_bar.progress = 30f

        // A graffiti material change reloads the list from page 1 with the asset items.
        MaterialLocalData.getInstance().observeMaterialChange(
            viewLifecycleOwner, arrayOf(MaterialCategory.Graffiti), arrayOf(3, 1), GraffitiListInitializer(this)
        )
        // The list starts with the asset items, so it has content before any network page arrives;
        // with preLoadNumber 10, the next page is requested once scrolling comes within ten items
        // of the end.
        graffitiAdapter = GraffitiMaterialAdapter(viewModel.getGraffitiFromAssets().toMutableList(), R.dimen.x30).apply {
            loadMoreModule.loadMoreView = HorizontalMaterialLoadMoreView()
            loadMoreModule.setOnLoadMoreListener(GraffitiLoadMoreListener(this@GraffitiFragment))
            loadMoreModule.isEnableLoadMore = true
            loadMoreModule.preLoadNumber = 10
        }
        rv_graffiti.adapter = graffitiAdapter
        rv_graffiti.layoutManager = ScrollDurationLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        rv_graffiti.addHalfPositionListener(graffitiAdapter, GraffitiGroupNameUpdater(this))
        graffitiAdapter?.setOnItemClickListener(GraffitiItemClickListener(this))

        cl_material_shop.setOnClickListener(GraffitiFragmentBottomClickListener(this))
        iv_brush_pattern.setOnClickListener(BottomViewMaterialClickListener(this))
        iv_brush_line.setOnClickListener(BottomViewOutlineClickListener(this))
        iv_brush_dot.setOnClickListener(BottomViewFillClickListener(this))
        iv_brush_light.setOnClickListener(BottomViewShadowClickListener(this))
        iv_brush_eraser.setOnClickListener(BottomViewEraserClickListener(this))

        // This selects the material brush, with its default item, on entry.
        iv_brush_pattern.performClick()
    }

    // Marks only the given bottom bar item as selected
    fun select(view: View) {
        // Every child of the bottom bar is visited, so exactly one item ends up selected when the
        // view is a child; if cl_bottom_bar is null, nothing happens.
        cl_bottom_bar?.children?.forEach {
            it.isSelected = it == view
        }
    }

    /**
     * Reacts only to downloaded packages. Position 0 opens the custom-text dialog. Any other
     * position returns early if its first material is already selected, goes through
     * showVipByAdLock for a non-VIP user with a non-free material, and otherwise applies directly.
     * Every get(0) assumes the package holds at least one material bean.
     */
    fun clickMaterialAdapterItem(bean: MaterialDataItemBean?, position: Int) {
        bean?.let {
            if (it.materialPackageBean?.isDownload == true) {
                if (position == 0) {
                    val customTextFragment = GraffitiCustomTextFragment.newInstance()
                    customTextFragment.onCustomTextChanged = CustomTextChangedCallback(this, position, it)
                    customTextFragment.show(childFragmentManager, "GraffitiCustomTextDialog")
                } else {
                    if (it.materialPackageBean?.materialBeans?.get(0)?.isSelect == true) {
                        return
                    }
                    selectedIndex = position
                    val materialDbBean = it.materialPackageBean?.materialBeans?.get(0)
                    // materialIsFree() != true counts a null material bean as not free, so it is
                    // locked for non-VIP users.
                    if (!BaseContext.instance.isVip() && materialDbBean?.materialIsFree() != true) {
                        materialDbBean?.showVipByAdLock(
                            GraffitiFragmentClickMaterialLet2(this, position, it),
                            GraffitiFragmentClickMaterialLet3(this, position, it),
                            GraffitiFragmentClickMaterialLet4(this, position, it)
                        )
                    } else {
                        applyMaterialSelection(true, position, bean)
                    }
                }
            }
        }
    }

    /**
     * The item to reapply after the VIP screen is not taken from the arguments but from
     * selectedIndex when request 2020 returns.
     */
    fun toVip(position: Int, bean: MaterialDataItemBean?) {
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this, 10118, 2020)
    }

    /**
     * Only a positiveAnimator of true moves the adapter's single selection to position. The
     * analytics call and the coroutine run either way, and the coroutine does nothing for a null
     * bean.
     */
    fun applyMaterialSelection(positiveAnimator: Boolean, position: Int, materialDataItemBean: MaterialDataItemBean?) {
        val bean = materialDataItemBean
        if (positiveAnimator) {
            graffitiAdapter?.singleSelect(position, rv_graffiti)
        }
        bean?.materialPackageBean?.materialBeans?.get(0)?.let { materialBean ->
            val materialdbBeanId = materialBean.id
            val picName = UrlUtil.getUrlFileName(materialBean.pic ?: "")
        }
        // Logs the graffiti category with the package's themeId, or an empty string when there is
        // none.
        addMaterialAnal(
            MaterialCategory.Graffiti.name,
            MaterialCategory.Graffiti.categoryid,
            bean?.materialPackageBean?.themeId ?: ""
        )
        launch {
            bean?.let { clickUseGraffitiMaterial(it) }
        }

    }

    /**
     * Scans the whole list and never stops early, so the last item whose first material matches
     * both id and pic file name wins, e.g. matches at 1 and 2 give 2. cb gets -1 when nothing
     * matches, and it is called synchronously before this method returns.
     */
    fun findMaterialPosition(bgMaterialId: String?, bgMaterialPicName: String?, adapterData: List<MaterialDataItemBean>, cb: (index: Int) -> Unit) {
        Timber.tag("涂鸦").d("bgMaterialId:$bgMaterialId")
        Timber.tag("涂鸦").d("bgMaterialPicName:$bgMaterialPicName")

        var index = -1
        adapterData.forEachIndexed { i, materialBean ->
            val id = materialBean.materialPackageBean?.materialBeans?.get(0)?.id
            val pic = UrlUtil.getUrlFileName(materialBean.materialPackageBean?.materialBeans?.get(0)?.pic?:"")
            Timber.tag("涂鸦").d( "forEach, id:$id")
            Timber.tag("涂鸦").d( "forEach, pic:$pic")

            if (bgMaterialId == id && bgMaterialPicName == pic) {
                index = i
            }

        }

        cb(index)
    }

    var pageIndex = 1
    /**
     * pageIndex grows only after a non-empty page. An empty or null result ends load-more for
     * good, while an error marks the load as failed, so a retry asks for the same page number.
     */
    fun loadMaterials(pageNo: Int) {
        compositeDisposable?.add(
            viewModel.getGraffitiMaterials(pageNo).subscribe({
                if (it.isNullOrEmpty()) {
                    graffitiAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    graffitiAdapter?.addData(it)
                    // Page 1 forces a full refresh on top of addData, since it follows the asset
                    // items the adapter was built with.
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

    /**
     * Only RESULT_OK results are handled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_MORE_GRAFFITI -> {
                    if (intent != null) {
                        val materialRequestData = MaterialRequestData.result(intent)
                        var materialdbBeanId: String = materialRequestData?.materialDbBeanId ?: ""
                        // getUrlFileName can yield null here, which is turned into an empty string
                        // so the comparison in findMaterialPosition sees a String.
                        var picName = UrlUtil.getUrlFileName(materialRequestData?.pic ?: "") ?: ""
                        val materialChangeStatus = MaterialLocalData.getInstance().changeStatusLiveData.value
                        // A pending notify-type change returns early; otherwise only a null status
                        // or type 4 or 2 goes on to post a normal change and search the list.
                        if (materialChangeStatus != null && materialChangeStatus.isNotifyDataType()) {
                            return
                        }
                        if (materialChangeStatus == null || materialChangeStatus.type == 4 || materialChangeStatus.type == 2) {
                            MaterialLocalData.getInstance().postNormalChange()
                            graffitiAdapter?.data?.let { adapterData ->
                                // Found, it is selected; not in the list (-1), the downloaded package is inserted and selected.
                                findMaterialPosition(materialdbBeanId, picName, adapterData, GraffitiActivityResultCallback(adapterData,
                                    Ref.ObjectRef<String>().apply { element = materialdbBeanId }, Ref.ObjectRef<String>().apply { element = picName }, materialRequestData ?: return, this, intent))
                            }
                        }
                    }
                }
                // The item at selectedIndex is reapplied only when the user is VIP on return, so a
                // cancelled purchase leaves the selection unchanged.
                2020 -> if (BaseContext.instance.isVip()) {
                    graffitiAdapter?.getItem(selectedIndex)?.apply {
                        applyMaterialSelection(true, selectedIndex, this)
                    }
                }
            }
        }
    }

    /**
     * Records the page-close analytics event before finishing the activity.
     */
    override fun onBackPressed() {
        context?.analysis(R.string.anal_editor, R.string.anal_graffiti, R.string.anal_page_close)
        activity?.finish()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The hints are checked once, at resume. If the first is visible then, both hints are hidden
     * after 3000 ms, and a hint shown later during this resume is not scheduled.
     */
    override fun onResume() {
        super.onResume()
        if (tv_mode_hint?.visibility == View.VISIBLE) {
            launch {
                delay(3000)
                tv_mode_hint?.isGone = true
                tv_mode_hint1?.isGone = true
            }
        }
    }

    /**
     * Does nothing when editorView was never created, e.g. after an unusable source bitmap.
     */
    fun release() {
        editorView?.release()
    }

}
