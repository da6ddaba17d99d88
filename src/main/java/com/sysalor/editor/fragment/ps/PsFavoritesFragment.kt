/*
 * Shows favorite images in a horizontal list that pages in PAGE_SIZE items at a time. Each page is
 * fetched from the view model on an IO thread and applied on the main thread. Tapping an item
 * decodes its URI into a bitmap for onUseBitmapListener. A long press switches to delete mode,
 * where a delete icon removes both the image and its row. If the delete throws, the row position
 * is saved and androidQRecoverableSecurity is called with
 * REQUEST_ANDROID_Q_DELETE_IMAGE_PERMISSION; a RESULT_OK for that code repeats the delete.
 * Emptying the list triggers a back press.
 */
package com.sysalor.editor.fragment.ps

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnLoadMoreListener
import com.sysalor.common.extensions.androidQRecoverableSecurity
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.delete
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.editor.R
import com.sysalor.editor.adapter.ps.PsFavoritesAdapter
import com.sysalor.editor.extension.uriIsExists
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.viewmodel.ps.PsFavoritesViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

// 最爱
class PsFavoritesFragment : BaseFragment() {
    /**
     * Because of the safe call, the URI is only decoded when a listener is set.
     */
    var onUseBitmapListener: ((bitmap: Bitmap) -> Unit)? = null

    companion object {
        /**
         * pageIndex counts pages rather than items, so page 2 is the third block of 40.
         */
        const val PAGE_SIZE = 40

        fun newInstance(): PsFavoritesFragment {
            return PsFavoritesFragment()
        }

        /**
         * Matched in onActivityResult to repeat a delete that first threw.
         */
        const val REQUEST_ANDROID_Q_DELETE_IMAGE_PERMISSION = 9880
    }

    private val viewModel by viewModels<PsFavoritesViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_ps_favorites
    }

    private var favoritesAdapter: PsFavoritesAdapter? = null

    /**
     * The next page to request, advanced only after a non-empty page arrives.
     */
    private var pageIndex = 0
    /**
     * Row position whose delete threw, kept for the repeat in onActivityResult; -1 means no repeat
     * is pending.
     */
    private var deleteImageDataIndex = -1

    override fun initView(rootView: View) {
        // Reset so a recreated view starts again from the first page.
        pageIndex = 0
        favoritesAdapter = PsFavoritesAdapter(null).apply {
            addChildClickViewIds(R.id.iv_delete)
            loadMoreModule.loadMoreView = BaseQuickLoadMoreView(1)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            layoutManager = LinearLayoutManager(this@PsFavoritesFragment.context, LinearLayoutManager.HORIZONTAL, false)
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_view).apply {
            adapter = favoritesAdapter
        }
        favoritesAdapter?.loadMoreModule?.apply {
            // Requests whatever page the field holds now, which the last successful non-empty load
            // advanced.
            setOnLoadMoreListener {
                load(pageIndex)
            }
            isEnableLoadMore = true
        }
        favoritesAdapter?.setOnItemClickListener { _, _, position ->
            val uri = favoritesAdapter?.getItem(position) ?: return@setOnItemClickListener
            if (!uri.uriIsExists(requireContext())) return@setOnItemClickListener
            onUseBitmapListener?.invoke(
                BitmapUtil.decodeUri(context, uri)
            )
        }
        // Turns on delete mode for every row, not only the pressed one; returning true consumes
        // the press.
        favoritesAdapter?.setOnItemLongClickListener { _, _, _ ->
            favoritesAdapter?.isDeleteStatus = true
            favoritesAdapter?.notifyDataSetChanged()
            view?.findViewById<AppCompatImageView>(R.id.iv_back)?.visibility = View.GONE
            view?.findViewById<AppCompatImageView>(R.id.iv_ok)?.visibility = View.VISIBLE
            true
        }
        favoritesAdapter?.setOnItemChildClickListener { _, view, position ->
            val uri = favoritesAdapter?.getItem(position) ?: return@setOnItemChildClickListener
            // Only iv_delete is registered as a child click view, so this check filters out
            // nothing else today.
            if (view.id == R.id.iv_delete) {
                try {
                    delete(requireContext(), uri)
                    favoritesAdapter?.removeAt(position)
                    // Removing the last favorite leaves the screen.
                    if (favoritesAdapter?.data?.size == 0) {
                        activity?.onBackPressed()
                    }
                } catch (e: Throwable) {
                    // Saved before the permission request so the result handler can target the
                    // same row.
                    deleteImageDataIndex = position
                    androidQRecoverableSecurity(
                        e,
                        REQUEST_ANDROID_Q_DELETE_IMAGE_PERMISSION
                    )
                }
            }
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            activity?.supportFragmentManager?.popBackStack()
        }
        // Leaves delete mode and swaps the confirm icon back to the back icon.
        requireView().findViewById<AppCompatImageView>(R.id.iv_ok).setOnClickListener {
            favoritesAdapter?.isDeleteStatus = false
            favoritesAdapter?.notifyDataSetChanged()
            requireView().findViewById<AppCompatImageView>(R.id.iv_back).visibility = View.VISIBLE
            requireView().findViewById<AppCompatImageView>(R.id.iv_ok).visibility = View.GONE
        }
    }

    override fun loadData() {
        load(pageIndex)
    }

    /**
     * The parameter shadows the field. The parameter chooses between replacing and appending,
     * while this.pageIndex advances the field. For example, load(0) replaces the list and sets the
     * field to 1, and the next load-more calls load(1), which appends.
     */
    fun load(pageIndex: Int) {
        compositeDisposable?.add(
            viewModel.getFavoritesList(pageIndex, PAGE_SIZE)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty page on page 0 clears the list. On any page, load-more is then
                    // ended, so no further pages are requested.
                    if (it.isEmpty()) {
                        if (pageIndex == 0) {
                            favoritesAdapter?.setNewInstance(null)
                        }
                        favoritesAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        if (pageIndex == 0) {
                            favoritesAdapter?.setNewInstance(it.toMutableList())
                        } else {
                            favoritesAdapter?.addData(it)
                        }
                        this.pageIndex++
                        favoritesAdapter?.loadMoreModule?.loadMoreComplete()
                    }
                }, {
                    // A failed fetch ends load-more instead of marking it failed, so paging stops
                    // until the view is set up again.
                    favoritesAdapter?.loadMoreModule?.loadMoreEnd()
                })
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_ANDROID_Q_DELETE_IMAGE_PERMISSION -> {
                    try {
                        val size = favoritesAdapter?.data?.size ?: 0
                        // Rejects -1 and any index past the current list end, for example after
                        // rows were removed in the meantime.
                        if (deleteImageDataIndex in 0 until size) {
                            delete(
                                requireContext(),
                                (favoritesAdapter?.data?.get(deleteImageDataIndex)) as Uri
                            )
                            favoritesAdapter?.removeAt(deleteImageDataIndex)
                            deleteImageDataIndex = -1
                            if (favoritesAdapter?.data?.size == 0) {
                                activity?.onBackPressed()
                            }
                        }
                    } catch (e: Throwable) {
                        // If the repeat also throws, the row and the saved index stay unchanged.
                        e.printStackTrace()
                    }
                }
            }
        }
    }
}
