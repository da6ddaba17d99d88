/*
 * Shows a horizontal, paged list of shape materials for the photo mask editor and turns a tapped
 * shape into a bitmap that is handed to the host. Pages are fetched through the view model on an
 * IO thread as the list scrolls, and the page counter advances only when a page is non-empty. A
 * tap is routed by download state, free status and VIP status to use, download, a rewarded ad or
 * the VIP screen. The tapped position is kept so a successful VIP result can replay the same tap.
 * Close and shape events reach the host only after it registers the matching listeners.
 */
package com.sysalor.editor.fragment.shape

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import androidx.activity.result.ActivityResultCallback
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.addMaterialAnal
import com.sysalor.common.extensions.resToString
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.photomask.ShapeMaterialAdapter
import com.sysalor.editor.bean.MaterialDataItemBean
import com.sysalor.editor.bean.material.materialIsFree
import com.sysalor.editor.bean.material.showVipByAdLock
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.viewmodel.photomask.PhotoMaskViewModel
import com.sysalor.material.util.MaterialCategory
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class EditorShapeFragment : BaseFragment() {

    companion object {
        fun newInstance(): EditorShapeFragment {
            return EditorShapeFragment()
        }
    }

    private var shapeAdapter: ShapeMaterialAdapter? = null
    private var shapeUpdateListener: ((bitmap: Bitmap) -> Unit)? = null
    private var closeListener: (() -> Unit)? = null
    /**
     * Index of the last tapped item, reused when the VIP screen returns.
     */
    private var selectShapePosition = 0
    /**
     * Matched in onActivityResult to recognise the return from the VIP screen.
     */
    private val REQUEST_CODE_VIP = 4002
    /**
     * Next page to request, starting at 1 so the first fetch replaces the adapter's initial items.
     */
    private var loadPage = 1

    val viewModel by viewModels<PhotoMaskViewModel>()

    private var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? = AdServiceWrap.rewardedVideoTipsLauncher(this)
    override fun getLayoutId(): Int = R.layout.e_editor_shape_fragment

    override fun loadData() {

    }

    override fun initView(rootView: View) {
        requireView().findViewById<View>(R.id.iv_second_child_back).setOnClickListener {
            closeListener?.invoke()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@EditorShapeFragment.context, LinearLayoutManager.HORIZONTAL, false)
            // The adapter starts with the view model's normal items, and page 1 later replaces
            // them.
            shapeAdapter = ShapeMaterialAdapter(viewModel.normalPhotoMaskShapeItem(), R.dimen.x27)
            shapeAdapter?.apply {
                loadMoreModule.apply {
                    // Requests the next page once the list scrolls within one item of its end.
                    preLoadNumber = 1
                    loadMoreView = HorizontalMaterialLoadMoreView()
                    setOnLoadMoreListener {
                        loadShapeData(loadPage)
                    }
                    isEnableLoadMore = true
                }
                setOnItemClickListener { adapter, view, position ->
                    val data = shapeAdapter?.getItem(position)
                    // Stored before handling so a later VIP result can replay this tap.
                    selectShapePosition = position
                    clickShapeAdapterItem(data, position)
                }
            }

            adapter = shapeAdapter
        }
    }

    //加载形状数据
    private fun loadShapeData(type: Int) {
        val disposable = viewModel.getPhotoMaskShapeLists(type, "MaskPattern")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null or empty page ends paging and leaves loadPage unchanged.
                if (it.isNullOrEmpty()) {
                    shapeAdapter?.loadMoreModule?.loadMoreEnd()
                } else {
                    // Example: with loadPage 1 the list is replaced and loadPage becomes 2, and
                    // the next scroll appends page 2.
                    if (type == 1) {
                        shapeAdapter?.setNewInstance(it.toMutableList())
                    } else {
                        shapeAdapter?.addData(it)
                    }
                    ++loadPage
                    shapeAdapter?.loadMoreModule?.loadMoreComplete()
                }
            }, {
                // On failure loadPage is not advanced, so a retry requests the same page.
                shapeAdapter?.loadMoreModule?.loadMoreFail()
            })
        compositeDisposable?.add(disposable)
    }

    //点击Adapter条目操作
    fun clickShapeAdapterItem(data: MaterialDataItemBean?, position: Int) {
        data?.let {
            val materialPackageBean = data.materialPackageBean

            // Free status is read from the first material only, and a missing package or list
            // counts as not free.
            val isFreeMaterial = materialPackageBean?.materialBeans?.get(0)?.let { it.materialIsFree() } ?: false
            // Checked in order: a downloaded item that is free or owned by a VIP is used, a VIP
            // downloads it if missing, and an item already downloading is ignored. Any other case
            // falls through to the lock handling below.
            materialPackageBean?.run {
                //开通VIP和免费的可以使用
                if (isDownload && (isFreeMaterial || BaseContext.instance.isVip())) {
                    useShapeMaterial(data, position)
                    return
                }
                //VIP用户下载未下载的素材
                if (!isDownload && BaseContext.instance.isVip()) {
                    downloadShapeMaterial(data, position)
                    return
                }
                if (!isDownload && data.isDownloading) {
                    return
                }
            }
            materialPackageBean?.materialBeans?.get(0)?.let {
                // The lock helper calls one of three callbacks; the free path uses a downloaded
                // item or downloads a missing one.
                it.showVipByAdLock(
                    free = {
                        if (materialPackageBean?.isDownload == true) {
                            useShapeMaterial(data, position)
                        } else {
                            downloadShapeMaterial(data, position)
                        }
                    },
                    showRewarded = {
                        rewardedAdLauncher?.launch(AdServiceWrap.getMaterialRewardedAdInfoBean(10082),
                            object : ActivityResultCallback<RewardedResultBean> {
                                override fun onActivityResult(result: RewardedResultBean) {
                                    // A VIP result or a granted reward unlocks the item. Only a
                                    // downloaded item also has its free date updated, which runs
                                    // in a coroutine.
                                    if (result.isVip || result.hasRewarded) {
                                        if (materialPackageBean?.isDownload == true) {
                                            useShapeMaterial(data, position)
                                            launch { viewModel.updateMaterialFreeDate(data) }
                                        } else {
                                            downloadShapeMaterial(data, position)
                                        }
                                    }
                                }
                            })
                    },
                    showVip = {
                        toVip(data, position)
                    })
            }

        }
    }

    //下载形状素材包
    fun downloadShapeMaterial(data: MaterialDataItemBean, position: Int) {
        // Ignores repeat taps while a download for this item is running.
        if (data.isDownloading) {
            return
        }
        // The row is refreshed when the download starts and again on error or completion so it can
        // show its state; emitted items are ignored.
        val disposable = viewModel.downloadShape(data, R.string.anal_photo_mask_material_pattern.resToString())
            .doOnSubscribe {
                shapeAdapter?.notifyItemChanged(position)
            }.subscribe({

            }, {
                shapeAdapter?.notifyItemChanged(position)
            }, {
                shapeAdapter?.notifyItemChanged(position)
            })
        compositeDisposable?.add(disposable)
    }

    //使用形状素材包中的素材
    fun useShapeMaterial(data: MaterialDataItemBean?, position: Int) {
        // The row is highlighted before the null check, so a null item still changes the
        // selection.
        shapeAdapter?.singleSelect(position, requireView().findViewById(R.id.recycler_view))
        data?.materialPackageBean?.run {
            // Falls back to the SHAPE category id when the package has none.
            addMaterialAnal(MaterialCategory.SHAPE.name, categoryId
                ?: MaterialCategory.SHAPE.categoryid, themeId)
        }
        // A null item stops here before any bitmap is requested. Each bitmap goes to the shape
        // listener, and errors are ignored.
        val disposable = viewModel.getShapeBitmap(data ?: return)
            .subscribe({ bitmap ->
                shapeUpdateListener?.invoke(bitmap)
            }, {

            })
        compositeDisposable?.add(disposable)
    }

    private fun toVip(data: MaterialDataItemBean, position: Int) {
        data.materialPackageBean
        SubscriptionVipServiceImplWrap.toVipActivityForResult(this@EditorShapeFragment, 10082, REQUEST_CODE_VIP)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the VIP screen replays the stored tap. With VIP now active, the
        // first checks in clickShapeAdapterItem use or download the item.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_VIP) {
            clickShapeAdapterItem(shapeAdapter?.getItem(selectShapePosition), selectShapePosition)
        }
    }

    /**
     * Clears the highlighted shape in the adapter.
     */
    fun resetAllSelect() {
        shapeAdapter?.resetAllSelect()
    }

    fun setOnCloseListener(listener: () -> Unit) {
        closeListener = listener
    }

    fun setOnShapeUpdateListener(shape: (bitmap: Bitmap) -> Unit) {
        shapeUpdateListener = shape
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
