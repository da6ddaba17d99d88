/*
 * Shows one gallery folder's images in a three-column grid, loading them from GalleryViewModel in
 * pages of 40 as the user scrolls. initView reads the folder and options from arguments, builds
 * the adapter and its handlers, then asks for page 0. loadPage is the one path that fetches a page
 * and either replaces or appends adapter data. pageNo is shared state: it advances only after a
 * non-empty page and is also handed to the detail dialog. A tap on an image and an edit from the
 * detail dialog are both reported through imageSelectListener.
 */
package com.prirara.retouch.ui.fragment.gallery

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.viewmodel.gallery.GalleryViewModel
import com.bumptech.glide.Glide
import com.sysalor.common.analytics.analysis
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.prirara.retouch.adapter.gallery.GalleryImageAdapter
import com.prirara.retouch.bean.gallery.GalleryOptions
import com.prirara.retouch.ui.base.BaseFragment
import com.prirara.retouch.ui.dialog.gallery.GalleryDetailDialog
import com.touchretouch.remove.photoretouch.retouch.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.fragment_gallery_image.*

class GalleryImageFragment : BaseFragment() {
    private val viewModel by viewModels<GalleryViewModel>()

    private var adapter: GalleryImageAdapter? = null

    // Index of the next page to fetch. It is reset in initView, so a recreated view starts again
    // from the first page.
    private var pageNo = 0

    private var folderName = ""
    private var options = GalleryOptions()

    var imageSelectListener: ((imageUri: Uri) -> Unit)? = null

    override fun getLayoutId() = R.layout.fragment_gallery_image

    override fun initView(rootView: View) {
        pageNo = 0

        // Missing arguments keep the empty folder name and the default options.
        arguments?.getString("folder_name", "")?.let { folderName = it }
        arguments?.getSerializable("gallery_options")?.let {
            options = it as GalleryOptions
        }

        // The adapter starts with no data; the first loaded page fills it through setNewInstance.
        adapter = GalleryImageAdapter(null, options.showEnterDetailIcon).apply {
            addChildClickViewIds(R.id.iv_zoom)
            // load more
            loadMoreModule.loadMoreView = BaseQuickLoadMoreView(0)
            setAnimationEnable(true)
            setAnimationFirstOnly(true)
            // Load-more asks for pageNo, which equals the number of non-empty pages already
            // loaded, so after pages 0 and 1 it requests page 2.
            loadMoreModule.setOnLoadMoreListener {
                loadPage(pageNo)
            }
            loadMoreModule.isEnableLoadMore = true

            setOnItemClickListener { _, _, position ->
                getItem(position)?.let { item ->
                    imageSelectListener?.invoke(item.uri!!)
                }
            }

            setOnItemChildClickListener { _, view, position ->
                when (view.id) {
                    R.id.iv_zoom -> {
                        getItem(position)?.let { item ->
                            context?.analysis(R.string.anal_gallery, com.sysalor.common.R.string.anal_main,
                                    R.string.anal_large_picture, com.sysalor.common.R.string.anal_click)

                            val imageUri = item.uri!!
                            GalleryDetailDialog().apply {
                                arguments = Bundle().apply {
                                    // The dialog receives the current page number and page size
                                    // along with the tapped image and folder.
                                    putInt("extra_page_no", pageNo)
                                    putInt("extra_page_size", COUNT)
                                    putParcelable("extra_image_uri", imageUri)
                                    putString("extra_folder_name", folderName)
                                }
                                // An edit from the dialog is forwarded the same way as a direct
                                // tap on a grid item.
                                onEditCallback = {
                                    imageSelectListener?.invoke(it)
                                }
                            }.show(childFragmentManager, "GalleryDetail")
                        }
                    }
                }
            }
        }

        recycler_view.adapter = adapter
        recycler_view.layoutManager = GridLayoutManager(context, COLUM)

        loadPage(pageNo)

        // Glide requests are paused while the grid is dragged or settling and resumed once it is
        // idle.
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                context?.let {
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        //resume glide
                        Glide.with(it).resumeRequests()
                    } else {
                        //pause glide
                        Glide.with(it).pauseRequestsRecursive()
                    }
                }
            }
        })
    }

    override fun loadData() {}

    fun loadPage(page: Int) {
        val disposable = viewModel.loadGalleryImages(folderName, page, COUNT)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // A null or empty result ends load-more. On page 0 it also clears the list, so an
                // empty folder shows no items.
                if (it.isNullOrEmpty()) {
                    adapter?.loadMoreModule?.loadMoreEnd(false)
                    if (page == 0) {
                        adapter?.setNewInstance(null)
                    }
                } else {
                    // Page 0 replaces the data and later pages append. pageNo grows only on this
                    // branch, so an empty page leaves it unchanged.
                    if (page == 0) {
                        adapter?.setNewInstance(it.toMutableList())
                    } else {
                        adapter?.addData(it)
                    }
                    adapter?.loadMoreModule?.loadMoreComplete()
                    pageNo++
                }
            }, {
                // pageNo is left as is on error, so the next load-more asks for the same page.
                adapter?.loadMoreModule?.loadMoreFail()
            })
        // Because of the safe call, the subscription is only added when disposables is non-null.
        disposables?.add(disposable)
    }

    override fun onDestroy() {
        // Clearing the listener drops the reference to the host's callback once the fragment is
        // destroyed.
        imageSelectListener = null
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Page size, also passed to the detail dialog; COLUM is the grid's column count.
         */
        private const val COUNT = 40
        private const val COLUM = 3
    }
}
