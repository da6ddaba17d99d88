/*
 * Shows the user's saved gallery stickers in a four-column grid, loading 30 at a time and adding
 * pages as the list scrolls. Tapping an item either opens the system gallery or decodes the stored
 * material and adds it as a sticker. A picked gallery image goes to the cutout screen, and its
 * result reloads the list from page 0 and adds the new sticker. Dragging an item at or below the
 * delete label deletes its file; when that delete throws, the target is kept in pendingDeleteImage
 * and retried after an OK result for deleteRequestCode.
 */
package com.sysalor.editor.fragment.sticker.child

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.extensions.androidQRecoverableSecurity
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.delete
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.component.service.appimage.AppImageServiceWrap
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.sticker.GalleryAdapter
import com.sysalor.editor.adapter.sticker.StickerGalleryTouchHelper
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.bean.sticker.StickerImageItemBean
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.sticker.BaseChildStickerFragment
import com.sysalor.editor.fragment.sticker.EditorStickerDialogFragment
import com.sysalor.editor.manager.layoutmanager.ScrollGridLayoutManager
import com.sysalor.editor.viewmodel.sticker.StickerViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import timber.log.Timber

class GalleryStickerFragment : BaseChildStickerFragment() {

    companion object {
        fun newInstance() = GalleryStickerFragment()
    }

    /**
     * Index of the next page to request; it only grows after a non-empty page arrives, so an empty
     * or failed load asks for the same page again.
     */
    private var currentPage = 0
    private var mAdapter: GalleryAdapter? = null

    /**
     * Position and uri of a deletion that threw, kept so onActivityResult can retry it once
     * deleteRequestCode returns RESULT_OK.
     */
    private var pendingDeleteImage: Pair<Int, Uri?>? = null

    /**
     * The three request codes tell apart the results handled in onActivityResult.
     */
    private val deleteRequestCode = 9008
    private val galleryRequestCode = 9007
    private val cutoutRequestCode = 9009

    private val pageSize = 30

    private val viewModel: StickerViewModel by viewModels()

    /**
     * True while an item is being dragged; the observer in initView switches the delete area
     * between its two states from this value.
     */
    private var deleteBottomStatusLiveData = MutableLiveData(false)

    // Screen y of the delete area, measured once the view is laid out
    var deleteButtonTop: Int? = null

    override fun getLayoutId() = R.layout.e_editor_gallery_sticker_fragment

    override fun initView(rootView: View) {
        // Each new view starts again from page 0; the first loaded page then replaces the
        // adapter's list.
        currentPage = 0

        // The adapter and its listeners are set up only once; the layout manager and touch helper
        // are bound to each new view. The LiveData
        // observer below is added on every call because it is bound to the current view lifecycle.
        if (mAdapter == null) {
            mAdapter = GalleryAdapter(null)
            // Reads the currentPage field at call time, so it asks for whatever page the last
            // successful load left.
            mAdapter?.loadMoreModule?.setOnLoadMoreListener {
                load(currentPage)
            }
            mAdapter?.loadMoreModule?.isEnableLoadMore = true
            mAdapter?.loadMoreModule?.loadMoreView = BaseQuickLoadMoreView(0)

            mAdapter?.setOnItemClickListener { adapter, view, position ->
                if (ClickUtil.isFastDoubleClick(STICKER_CLICK_ID, 300)) {
                    return@setOnItemClickListener
                }
                val item = adapter.getItem(position) as StickerImageItemBean
                // Type 0 opens the gallery picker. Type 1 decodes the stored material at 500 by
                // 500 and passes it to addStickerListener, and any decoding exception is dropped.
                when (item.itemType) {
                    0 -> {
                        GalleryServiceWrap.startGallery(this, 0, false, null, galleryRequestCode)
                    }
                    1 -> {
                        try {
                            item.materialLoadSealed?.getBitmap(requireContext(), 500, 500)?.let {
                                addStickerListener(it)
                            }
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }

            // A new layout manager is made for each view; the drag callback captures it to lock
            // vertical scrolling while an item is held.
            val layoutManager = ScrollGridLayoutManager(requireContext(), 4)
            rootView.findViewById<RecyclerView>(R.id.gallery_recycler_view).apply {
                this.layoutManager = layoutManager
                adapter = this@GalleryStickerFragment.mAdapter
            }
            val touchHelper = StickerGalleryTouchHelper().also {
                it.onDragListener = { selectType, position ->
                    when (selectType) {
                        StickerGalleryTouchHelper.DRAG_START -> {
                            Timber.d("拖动开始," + position)
                            deleteBottomStatusLiveData.value = true
                            (parentFragment as? EditorStickerDialogFragment)?.setViewPagerUserInputEnabled(false)
                            layoutManager.setCanScrollVertically(false)
                        }
                        StickerGalleryTouchHelper.DRAG_END -> {
                            Timber.d("拖动结束:" + position)
                            (parentFragment as? EditorStickerDialogFragment)?.setViewPagerUserInputEnabled(true)
                            layoutManager.setCanScrollVertically(true)

                            // Deletes only when the delete label is selected, the item is not at
                            // position 0 and the drop y is at or past deleteButtonTop. For
                            // example, with a top of 1800 a drop at 1850 deletes and a drop at
                            // 1700 does not.
                            val flag = rootView.findViewById<AppCompatTextView>(R.id.tv_delete)
                                .isSelected && position > 0 && moveToDeleteBottom(
                                0,
                                it.location().second.toFloat().toInt()
                            )
                            if (flag) {
                                val item = mAdapter?.getItem(position)
                                deleteImage(position, (item?.materialLoadSealed as MaterialLoadSealed.UriMaterial).uri)
                            }
                            // Clears the stored drop point so the next drag does not reuse this
                            // one.
                            it.resetLocation()
                            deleteBottomStatusLiveData.value = false
                        }
                    }
                }
            }
            ItemTouchHelper(touchHelper).apply {
                this.attachToRecyclerView(rootView.findViewById(R.id.gallery_recycler_view))
            }
        deleteBottomStatusLiveData.observe(viewLifecycleOwner,{ isSelect->
            rootView.findViewById<ConstraintLayout>(R.id.cl_delete).isSelected = isSelect
            rootView.findViewById<AppCompatImageView>(R.id.iv_delete_icon).visibility = if (isSelect){
                View.VISIBLE
            }else{
                View.GONE
            }
            if (isSelect) {
                rootView.findViewById<AppCompatTextView>(R.id.tv_delete).setText(R.string.e_ot)
            } else {
                rootView.findViewById<AppCompatTextView>(R.id.tv_delete).setText(R.string.e_oy)
            }
        })

        // Posting waits until the label is laid out, so its screen position has been measured.
        rootView.findViewById<AppCompatTextView>(R.id.tv_delete).post {
            val locations = IntArray(2)
            rootView.findViewById<AppCompatTextView>(R.id.tv_delete).getLocationOnScreen(locations)
            deleteButtonTop = locations[1]
        }
    }

    /**
     * Only the vertical position counts; x is not used.
     */
    private fun moveToDeleteBottom(x: Int, y: Int): Boolean {
        val top = deleteButtonTop ?: return false
        return y >= top
    }

    /**
     * Returns with no change when uri is null. After a successful delete the row is removed, the
     * list is redrawn and the free material count is refreshed. Its subscription goes into
     * compositeDisposable.
     */
    fun deleteImage(position: Int, uri: Uri?) {
        try {
            delete(requireContext(), uri ?: return)
            mAdapter?.removeAt(position)
            mAdapter?.notifyDataSetChanged()
            AppImageServiceWrap
                .updateFreeMaterialCount()
                ?.subscribe({}, {})
                ?.let {
                    compositeDisposable?.add(it)
                }
        } catch (e: Exception) {
            // The exception goes to androidQRecoverableSecurity together with deleteRequestCode,
            // and the target is saved for the retry.
            pendingDeleteImage = Pair(position, uri)
            androidQRecoverableSecurity(e, deleteRequestCode)
        }
    }

    override fun loadData() {
        load(currentPage)
    }

    /**
     * The parameter hides the field: page 0 replaces the list and later pages are appended. Only
     * this.currentPage is incremented. For example, once page 0 arrives the field becomes 1, so
     * the next load-more asks for items 30 to 59. A null or empty page ends load-more, and an
     * error marks it failed.
     */
    fun load(currentPage: Int) {
        try {
            compositeDisposable?.add(
                viewModel.getGalleryStickers(currentPage, pageSize)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ data ->
                        if (data == null || data.isEmpty()) {
                            mAdapter?.loadMoreModule?.loadMoreEnd()
                        } else {
                            if (currentPage == 0) {
                                mAdapter?.setList(data)
                            } else {
                                mAdapter?.addData(data)
                            }
                            mAdapter?.loadMoreModule?.loadMoreComplete()
                            this.currentPage++
                        }
                    }, {
                        mAdapter?.loadMoreModule?.loadMoreFail()
                    })
            )
        } catch (e: Exception) {
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled result is ignored. pendingDeleteImage then stays set and is not retried.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            deleteRequestCode -> pendingDeleteImage?.let {
                deleteImage(it.first, it.second)
            }

            galleryRequestCode -> {
                val data = data?.data ?: return

                // The full decoded image is stored in BitmapCache.inputBitmap before the cutout
                // screen starts with the same uri.
                BitmapCache.inputBitmap = BitmapUtil.getDecodeBitmap(requireContext(), data)

                // start cutout
                EditorServiceWrap.startCutoutActivityForResult(
                    this,
                    data,
                    enterFrom = "from_com_editor_sticker",
                    cutoutOptions = CutoutOptions(
                        externalPublicDirectory = "DCIM/RetouchLeap/Materials/"
                    ),
                    requestCode = cutoutRequestCode
                )
            }

            cutoutRequestCode -> {
                // Resetting to page 0 makes the reload replace the whole list, so the material the
                // cutout just saved appears.
                this.currentPage = 0
                load(currentPage)
                AppImageServiceWrap
                    .updateFreeMaterialCount()
                    ?.subscribe({}, {})
                    ?.let {
                        compositeDisposable?.add(it)
                    }
                // The cutout result uri is decoded at 500 by 500 and added right away as a
                // sticker.
                data?.data?.let {
                    BitmapUtil.getDecodeBitmap(requireContext(), it, 500, 500)?.let {
                        addStickerListener(it)
                    }
                }
            }
        }
    }
}
