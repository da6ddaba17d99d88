/*
 * Shows locally stored background materials in a horizontal list, loads them page by page from
 * ReplaceBgDataLocalViewModel, and turns a tapped item into a ReplaceBgData passed to
 * replaceBgListener. initView reads any jump request from the host ReplaceBgActivity, records
 * which material to select, and watches material changes so the list reloads from page 1. load
 * appends each result and then runs selectPosition over the whole adapter data, which uses and
 * clears the scroll request. onActivityResult handles gallery picks and returns from the material
 * shop, either leaving selection to the coming reload or selecting, or inserting, the material in
 * the current list. materialId, materialPic, needSelect and needScroll are the state these paths
 * share.
 */
package com.sysalor.editor.fragment.bg

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.component.service.colorpicker.wrap.ColorPickerServiceWrap
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.editor.R
import com.sysalor.editor.activity.ReplaceBgActivity
import com.sysalor.editor.bean.ReplaceBgData
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.util.UrlUtil
import com.sysalor.editor.util.scrollToTopIndex
import com.sysalor.editor.viewmodel.bg.ReplaceBgDataLocalViewModel
import com.sysalor.material.bean.MaterialRequestData
import com.sysalor.material.data.local.MaterialLocalData
import com.sysalor.material.util.MaterialCategory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

class LocalBgFragment : BaseBgFragment() {
    companion object {
        fun newInstance(): LocalBgFragment {
            return LocalBgFragment()
        }
    }

    /**
     * Value written to isSelect on matched items in selectPosition; set to true by jump data in
     * initView or by a shop return that triggers a reload.
     */
    private var needSelect = false
    /**
     * One-shot request: selectPosition clears it after the first matching item, so only that item
     * scrolls and later page loads do not jump again.
     */
    private var needScroll = false

    //入口跳转带入的素材数据
    private var materialRequestData: EditorMaterialJumpData? = null
    /**
     * Finds items whose first material matches materialId and whose file name equals that of
     * materialPic, then sets isSelect to needSelect. It scrolls to the first such match and
     * applies its bitmap only when needSelect is set.
     */
    private fun selectPosition(list: List<BgBean>){

        //要选中的素材图片名
        val materialPicName = UrlUtil.getUrlFileName(materialPic) ?: ""

        Timber.tag("更新")
            .d("materialPicName:${materialPicName}" )
        Timber.tag("更新")
            .d("materialId:${materialId}" )
        Timber.tag("更新")
            .d("needSelect:${needSelect}" )
        Timber.tag("更新")
            .d("needScroll:${needScroll}" )
        // Every item with the same id and file name gets isSelect, but only the first one scrolls
        // and has its bitmap applied, because needScroll is cleared there.
        list.forEachIndexed { index, bgBean ->
            val itemMaterialId = bgBean.materialPackageBean?.materialBeans?.get(0)?.id?:""
            val itemMaterialPicName =
                UrlUtil.getUrlFileName(bgBean.materialPackageBean?.materialBeans?.get(0)?.pic ?: "")
            Timber.tag("更新")
                .d("itemMaterialId :${itemMaterialId}, itemPicName:${itemMaterialPicName}")
            // The id alone is not enough, because items that share an id are told apart by the
            // picture file name.
            if (materialId == itemMaterialId) {
                val picName = itemMaterialPicName ?: ""
                // The item file name must equal the requested picture's file name.
                if (materialPicName == picName) {
                    bgBean.materialPackageBean?.materialBeans?.get(0)?.isSelect = needSelect

                    //取消选中时只滑动到该项
                    if (!needSelect && needScroll) {
                        Timber.tag("更新").d("selectPosition 滑动到顶部")
                        // Posting defers the scroll until after load has called
                        // notifyDataSetChanged, so the target index exists in the laid-out list.
                        getRecyclerView()?.post {
                            getRecyclerView()?.scrollToTopIndex(index)
                        }
                        needScroll = false
                    }else if (needSelect && needScroll) {
                        // Applies the background asynchronously through the view model; selection
                        // itself does not wait for it.
                        setBitmap(bgBean)

                        getRecyclerView()?.post {
                            getRecyclerView()?.scrollToTopIndex(index)
                        }
                        needScroll = false
                    }
                }

            }
        }
    }

    override fun initView(rootView: View) {
        super.initView(rootView)
        // A safe cast, so a different host activity yields null and no jump data is read.
        val mActivity = activity as? ReplaceBgActivity
        // Clears the view model's background state before the first load.
        viewModel.clearBg()

        //入口跳转带入素材时，需要选中并滑动到该素材
        materialRequestData = mActivity?.materialRequestData
        // Jump data both names the item to select and, through getData, switches loading to that
        // item's whole theme.
        materialRequestData?.let { data ->
            materialId = data.materialDbBeanId
            materialPic = data.pic
            needScroll = true
            needSelect = true

        }

        // Reloads on changes to the three background categories for change types 1 and 3;
        // onActivityResult relies on this reload when it sees those same status types.
        MaterialLocalData.getInstance().observeMaterialChange(
            viewLifecycleOwner, arrayOf(
                MaterialCategory.HD_BACKGROUND,
                MaterialCategory.B3D_BACKGROUND,
                MaterialCategory.Background
            ), arrayOf(
                1,
                3
            )
        ) {
            Timber.tag("更新").d("更新liveData监听。。。。进行重新加载- ${Thread.currentThread().name}")
            // Order matters: reset the page, clear the view model, empty the adapter so load
            // re-adds the normal items at the head, then load page 1.
            pageNo = 1
            viewModel.clearBg()
            mAdapter?.setList(null)
            load(pageNo)
        }
        requireView().findViewById<Group>(R.id.title_group).visibility = View.VISIBLE
        requireView().findViewById<AppCompatTextView>(R.id.tv_title)
            .setText(R.string.favorites)

        // Taps on any item within 500 ms of the previous one are ignored.
        mAdapter?.setOnItemClickListener { _, _, position ->
            if (ClickUtil.isFastDoubleClick(
                    ITEM_CLICK_ID,
                    500
                )
            ) {
                return@setOnItemClickListener
            }
            val t = mAdapter?.getItem(position) ?: return@setOnItemClickListener
            // Item types: 2 opens the gallery, 7 resets the background, 5 opens the color picker,
            // 3 applies a material; any other type is ignored.
            when (t.itemType) {
                2 -> {
                    // The picked image returns through onActivityResult under galleryRequestCode.
                    GalleryServiceWrap.startGallery(
                        this,
                        0,
                        false, null, galleryRequestCode
                    )
                }
                7 -> resetBgListener.invoke()

                5 -> {
                    ColorPickerServiceWrap.showColorPicker(childFragmentManager) {
                        // Index 0 is width and index 1 is height; without a size both default to
                        // 1500, giving a 1500x1500 bitmap.
                        val sourceImageSize = (requireActivity() as? ReplaceBgActivity)?.sourceImageSize
                        val w = sourceImageSize?.get(0) ?: 1500
                        val h = sourceImageSize?.get(1) ?: 1500
                        // A plain bitmap of the picked color, sent without fusion and without a
                        // foreground.
                        val bitmap = BitmapUtil.createdBitmap(
                            w,
                            h,
                            it
                        )
                        replaceBgListener?.invoke(
                            ReplaceBgData(
                                bgBitmap = bitmap,
                                fgBitmap = null,
                                isVipMaterial = t.isVipMaterial,
                                useFusion = false,
                                adLockType = 0
                            )
                        )
                    }
                }
                3 -> {
                    setBitmap(t)
                }
            }
        }
    }

    /**
     * Runs in a coroutine; a null result from getBitmap sends nothing. The pair gives background
     * then foreground, and a material counts as VIP when it is not free, or as non-VIP when no
     * material is present.
     */
    fun setBitmap(bgBean: BgBean) {
        launch {
            viewModel.getBitmap(bgBean)?.let {
                val materialItem = bgBean.materialPackageBean?.materialBeans?.get(0)
                replaceBgListener?.invoke(
                    ReplaceBgData(
                        bgBitmap = it.first,
                        fgBitmap = it.second,
                        isVipMaterial = materialItem?.materialIsFree()?.not() ?: false,
                        useFusion = true,
                        themeId = bgBean.materialPackageBean?.themeId ?: "",
                        pic = materialItem?.pic ?: "",
                        adLockType = materialItem?.adLock ?: 0,
                    )
                )
            }
        }
    }

    /**
     * A null fragmentManager yields an empty Observable, so load's onNext never runs. Jump data
     * loads the whole theme regardless of pageNo; otherwise page pageNo is fetched with 50 items.
     */
    override fun getData(pageNo: Int): Observable<List<BgBean>> {
        return if (fragmentManager == null) {
            Observable.empty()
        } else materialRequestData?.let {
            viewModel.getLocalBgByThemeIdObservable(
                it.themeId
            )
        } ?: viewModel.getLocalMaterials(pageNo, 50)
    }

    override fun getLayoutManager(): RecyclerView.LayoutManager {
        return LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL,
            false
        )
    }

    /**
     * Fetches on the io scheduler and updates the adapter on the main thread; the subscription is
     * added to compositeDisposable.
     */
    override fun load(page: Int) {
        compositeDisposable?.add(
            getData(page).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer { list ->
                    if (ListUtil.isEmpty(list)) {
                        // Normal items are added only while the adapter is empty, so they appear
                        // once at the head of the list.
                        if (mAdapter?.data.isNullOrEmpty()) {
                            mAdapter?.addData(viewModel.getNormalItems().toList())
                        }
                        // An empty page ends load-more for this list.
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false
                        mAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        if (mAdapter?.data.isNullOrEmpty()) {
                            mAdapter?.addData(viewModel.getNormalItems())
                        }
                        mAdapter?.addData(list)
                        mAdapter?.loadMoreModule?.loadMoreComplete()
                        //按主题加载时不累加页码
                        if (materialRequestData == null) {
                            pageNo = pageNo + 1
                        }

                    }

                    // Page 1 uses up the jump data, so later pages and reloads read the paged
                    // source instead.
                    if (page == 1) {
                        materialRequestData = null
                        //必须置空，不然导致重复进入此页面导致取的requestData是上次的，又跳转至上次所在item
                        (activity as? ReplaceBgActivity)?.materialRequestData = null
                    }
                    // Runs over all loaded data, not just the new page, so a target on a later
                    // page is found once that page arrives, as long as needScroll is still set.
                    mAdapter?.data?.let {
                        selectPosition(it)
                        mAdapter?.notifyDataSetChanged()
                    }
                },
                    Consumer { throwable ->
                        throwable.printStackTrace()
                        Timber.d(throwable)
                        mAdapter?.loadMoreModule?.loadMoreEnd()
                    }, Functions.EMPTY_ACTION, Functions.emptyConsumer()
                )
        )
    }

    /**
     * Identity of the item selectPosition looks for, set by jump data or by a shop return that
     * triggers a reload.
     */
    private var materialId = ""
    private var materialPic = ""


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                galleryRequestCode -> {
                    data?.data?.let {
                        launch {
                            try {
                                // Decoding runs on the IO dispatcher; any exception in decoding or
                                // sending is caught and ignored.
                                val bitmap = withContext(Dispatchers.IO) {
                                    BitmapUtil.decodeUriAndCorrectDirection(requireContext(), it)
                                }
                                // Only bitmaps that BitmapUtil reports as useful are sent on.
                                if (BitmapUtil.isUseful(bitmap)) {
                                    replaceBgListener?.invoke(
                                        ReplaceBgData(
                                            bgBitmap = bitmap,
                                            fgBitmap = null,
                                            isVipMaterial = false,
                                            useFusion = true,
                                            adLockType = 0
                                        )
                                    )
                                }
                            } catch (e: Exception) {
                            }
                        }
                    }
                }

                ReplaceBgActivity.REQUEST_MATERIAL_SHOP_GET_BG -> {
                    if (data != null) {
                        val requestData = MaterialRequestData.result(data)

                        val newMaterialId = requestData?.materialDbBeanId ?: ""
                        val newMaterialPic = requestData?.pic ?: ""
                        //取当前素材状态
                        val status = MaterialLocalData.getInstance().changeStatusLiveData.value
                        Timber.d("素材状态:%s", status.toString())
                        // Types 1 and 3 match the observer in initView, which will reload the
                        // list; recording the target lets selectPosition select and scroll after
                        // that reload.
                        if (status != null && (status.type == 1 || status.type == 3)) {
                            //列表会重新加载，记录要选中和滑动的素材
                            Timber.tag("更新").d("需要重新加载列表进行更新")
                            materialId = newMaterialId
                            materialPic = newMaterialPic
                            needSelect = true
                            needScroll = true
                            return
                        }
                        // Types 2 and 4, or no status, cause no reload, so the list is updated in
                        // place; other types do nothing.
                        if (status == null || status.type == 4 || status.type == 2) {
                            MaterialLocalData.getInstance().postNormalChange()

                            // The search matches by id only; the file-name check follows in the
                            // loop below.
                            val itemSelect = mAdapter?.data?.any { newMaterialId == it.materialPackageBean?.materialBeans?.get(0)?.id }
                            val needCrossThemeScroll = itemSelect == true
                            //要跳转的素材已在列表中，直接选中并滑动
                            if (needCrossThemeScroll) {
                                Timber.tag("更新")
                                    .d("onActivityResult 在列表中直接滑动过去")
                                mAdapter?.data?.let { list ->
                                    val picName = UrlUtil.getUrlFileName(newMaterialPic)
                                    //从所有数据中匹配新的位置,并进行选中，滑动
                                    list.forEachIndexed { index, bgBean ->
                                        val itemMaterialId =
                                            bgBean.materialPackageBean?.materialBeans?.get(0)?.id
                                        val itemMaterialPic =
                                            bgBean.materialPackageBean?.materialBeans?.get(0)?.pic ?: ""

                                        // Each item that matches both id and file name is scrolled
                                        // to and applied; unlike selectPosition, isSelect is not
                                        // set here.
                                        if (newMaterialId == itemMaterialId) {
                                            if (picName == UrlUtil.getUrlFileName(itemMaterialPic)) {
                                                getRecyclerView()?.post {
                                                    getRecyclerView()?.scrollToTopIndex(index)
                                                }
                                                setBitmap(bgBean)
                                            }

                                        }
                                    }
                                    mAdapter?.notifyDataSetChanged()
                                }
                            } else {
                                // The material is not loaded yet, so the items of its theme are
                                // fetched and inserted.
                                launch {
                                    Timber.tag("更新")
                                        .d("onActivityResult 不在列表中，获取对应素材后滑动")

                                    viewModel.getLocalBgByThemeId(requestData?.themeId ?: "")?.let {
                                        //插入到最后一个 itemType 为 5 的项之后
                                        val itemAddPosition = mAdapter?.data?.let { items ->
                                            items.indexOfLast { bgBean ->
                                                bgBean.itemType == 5
                                            } + 1
                                        }

                                        if (itemAddPosition != null) {
                                            // The adapter data is changed directly, which is why
                                            // the whole list is refreshed afterwards.
                                            mAdapter?.data?.addAll(itemAddPosition, it)
                                        } else {
                                            mAdapter?.data?.addAll(it)
                                        }
                                        mAdapter?.notifyDataSetChanged()

                                        // Scrolls to the first inserted item; a theme with exactly
                                        // one item has it applied, while larger themes are only
                                        // shown.
                                        if (mAdapter?.data != null) {
                                            getRecyclerView()?.scrollToTopIndex(itemAddPosition!!)
                                            if (it.size == 1) {
                                                setBitmap(it[0])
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
    }

    /**
     * Reloads from page 1; setNewInstance(null) replaces the adapter data, and any exception is
     * ignored.
     */
    fun reset() {
        try {
            pageNo = 1
            viewModel.clearBg()

            mAdapter?.setNewInstance(null)
            load(pageNo)
        } catch (e: Exception) {
        }
    }

    /**
     * Shared by startGallery and onActivityResult to recognize the gallery result.
     */
    private val galleryRequestCode = 2021

    /**
     * Scoped to this fragment, so its background state lasts as long as the fragment.
     */
    val viewModel by viewModels<ReplaceBgDataLocalViewModel>()
}
