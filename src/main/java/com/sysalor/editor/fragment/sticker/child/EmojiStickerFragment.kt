/*
 * Shows an emoji sticker picker made of two seven-column grids: the outer grid lists all emojis,
 * and a non-scrolling grid of recent emojis sits above them as its header. The outer list is first
 * filled from local asset emojis, then grows page by page from a service as the user scrolls. The
 * recent grid is refreshed from the view model's emoji LiveData. Tapping an item of type 1 decodes
 * it to a 150x150 bitmap and records it as recent. Type 3 first fetches a web sticker image
 * through the view model. A usable bitmap is handed to addStickerListener.
 */
package com.sysalor.editor.fragment.sticker.child

import android.graphics.Bitmap
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.editor.R
import com.sysalor.editor.adapter.sticker.EmojiAdapter
import com.sysalor.editor.bean.getBitmap
import com.sysalor.editor.fragment.sticker.BaseChildStickerFragment
import com.sysalor.editor.viewmodel.sticker.StickerEmojiViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_editor_sticker_child_emoji_fragment.*

class EmojiStickerFragment : BaseChildStickerFragment() {

    companion object {
        fun newInstance(): EmojiStickerFragment {
            return EmojiStickerFragment()
        }
    }

    // Both adapters are created in initView and stay null until then, so every use goes through a
    // safe call.
    private var recentEmojiAdapter: EmojiAdapter? = null
    private var allEmojiAdapter: EmojiAdapter? = null

    // Scoped to this fragment, so both lists and the paging calls share one view model instance.
    private val viewModel by viewModels<StickerEmojiViewModel>()

    override fun getLayoutId(): Int {
        return R.layout.e_editor_sticker_child_emoji_fragment
    }

    override fun initView(rootView: View) {
        allEmojiAdapter = EmojiAdapter(null)

        // recent emoji
        recentEmojiAdapter = EmojiAdapter(null)
        // Both lists pass the same STICKER_CLICK_ID with a 400 ms window, so a tap on one list
        // soon after a tap on the other is also dropped.
        recentEmojiAdapter?.setOnItemClickListener { _, _, position ->
            if (ClickUtil.isFastDoubleClick(STICKER_CLICK_ID, 400L)) {
                return@setOnItemClickListener
            }
            var bitmap: Bitmap? = null
            val item = recentEmojiAdapter?.getItem(position)
            // A null item matches no branch, so the tap does nothing; type 2 items are full-row
            // entries and are not clickable.
            when (item?.itemType) {
                1 -> {
                    bitmap = item.materialLoadSealed?.getBitmap(
                        requireContext(), 150, 150
                    )

                    if (BitmapUtil.isUseful(bitmap)) {
                        addStickerListener?.invoke(bitmap!!)
                    }

                    // The item is recorded as recent even when its bitmap could not be decoded.
                    item.materialLoadSealed?.let {
                        addToRecent(it)
                    }
                }
                3 -> {
                    // Runs in a coroutine because fetching the web sticker image may suspend.
                    launch {
                        // Only file materials can be fetched; any other material on a type 3 item
                        // is silently ignored.
                        if (item.materialLoadSealed !is MaterialLoadSealed.FileMaterial) {
                            return@launch
                        }
                        val stickerItem = item.materialLoadSealed as MaterialLoadSealed.FileMaterial
                        // A null result means no sticker is added and nothing is recorded as
                        // recent.
                        var newPath = viewModel.getWebStickerImage(stickerItem.filePath)
                        newPath?.let {
                            bitmap = BitmapUtil.decodeFile(
                                requireContext(),
                                it,
                                150,
                                150
                            )
                            if (BitmapUtil.isUseful(bitmap)) {
                                addStickerListener?.invoke(bitmap!!)
                            }
                            // The recent entry stores the returned path, not the original filePath
                            // of the item.
                            viewModel.addRecentSticker(newPath!!)
                        }
                    }
                }
            }
        }

        val recentRecyclerView = RecyclerView(requireContext())
        recentRecyclerView.layoutParams =
            ConstraintLayout.LayoutParams(
                ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.WRAP_CONTENT
            )
        // the recent list is a header of the outer list and does not scroll by itself
        recentRecyclerView.layoutManager = object : GridLayoutManager(requireContext(), 7) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        recentRecyclerView.adapter = recentEmojiAdapter
        // Type 2 items span all 7 columns and every other item spans 1. For example, a type 2 item
        // followed by ten emojis fills one full row, then one row of 7 and one row of 3.
        recentEmojiAdapter?.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
            val item = recentEmojiAdapter?.getItem(position)
            when (item?.itemType) {
                2 -> 7
                else -> 1
            }
        }
        // Attaching the inner grid as a header makes recents scroll together with the full list.
        allEmojiAdapter?.addHeaderView(recentRecyclerView)

        allEmojiAdapter?.loadMoreModule?.loadMoreView = BaseQuickLoadMoreView(0)
        // Fires when the user scrolls to the end of the outer list and asks the service for the
        // next page.
        allEmojiAdapter?.loadMoreModule?.setOnLoadMoreListener {
            loadMore()
        }
        allEmojiAdapter?.loadMoreModule?.isEnableLoadMore = true
        allEmojiAdapter?.setOnItemClickListener { _, _, position ->
            if (ClickUtil.isFastDoubleClick(STICKER_CLICK_ID, 400L)) {
                return@setOnItemClickListener
            }
            var bitmap: Bitmap? = null
            val item = allEmojiAdapter?.getItem(position)
            when (item?.itemType) {
                1 -> {
                    bitmap = item.materialLoadSealed?.getBitmap(
                        requireContext(), 150, 150
                    )

                    if (BitmapUtil.isUseful(bitmap)) {
                        addStickerListener?.invoke(bitmap!!)
                    }

                    item.materialLoadSealed?.let {
                        addToRecent(it)
                    }
                }
                3 -> {
                    launch {
                        if (item.materialLoadSealed !is MaterialLoadSealed.FileMaterial) {
                            return@launch
                        }
                        val stickerItem = item.materialLoadSealed as MaterialLoadSealed.FileMaterial
                        var newPath = viewModel.getWebStickerImage(stickerItem.filePath)
                        newPath?.let {
                            bitmap = BitmapUtil.decodeFile(
                                requireContext(),
                                it,
                                150,
                                150
                            )
                            if (BitmapUtil.isUseful(bitmap)) {
                                addStickerListener?.invoke(bitmap!!)
                            }
                            viewModel.addRecentSticker(newPath!!)
                        }
                    }
                }
            }
        }

        all_emoji_recycler_view.layoutManager = GridLayoutManager(requireContext(), 7)
        all_emoji_recycler_view.adapter = allEmojiAdapter
        allEmojiAdapter?.setGridSpanSizeLookup { gridLayoutManager, viewType, position ->
            val item = allEmojiAdapter?.getItem(position)
            when (item?.itemType) {
                2 -> 7
                else -> 1
            }
        }

        // Each emission replaces the whole recent list rather than appending to it.
        viewModel.getEmojiList().observe(viewLifecycleOwner) {
            recentEmojiAdapter?.setList(it)
        }
    }

    // Starts at 1 and advances only after a non-empty page. The first load requests page 1, and
    // the next requests page 2 only if page 1 returned items.
    private var page = 1
    // Fixed category passed to every service request.
    private val type = 1

    private fun loadMore() {
        // With a safe call the argument is only evaluated when compositeDisposable is non-null, so
        // no request is made if it is null.
        compositeDisposable?.add(
            viewModel.getServiceEmojiStickers(page, type)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // An empty page marks the end, and load-more stops firing.
                    if (ListUtil.isEmpty(it)) {
                        allEmojiAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        allEmojiAdapter?.addData(it)
                        allEmojiAdapter?.loadMoreModule?.loadMoreComplete()
                        page++
                    }
                }, {
                    // An error also ends loading, leaving page unchanged, so no further pages are
                    // requested.
                    allEmojiAdapter?.loadMoreModule?.loadMoreEnd()
                })
        )
    }

    // setList replaces everything in the outer list, including any service pages already added,
    // while page keeps its current value.
    override fun loadData() {
        launch {
            allEmojiAdapter?.setList(viewModel.getLocalAssetsEmojis())
        }
    }

    // Each material is recorded as a string key: asset and URI materials by their URI text, file
    // materials by their path. Any other subclass is not recorded.
    private fun addToRecent(materialLoadSealed: MaterialLoadSealed) {
        launch {
            if (materialLoadSealed is MaterialLoadSealed.AssetsMaterial) {
                viewModel.addRecentSticker(materialLoadSealed.uri.toString())
            } else if (materialLoadSealed is MaterialLoadSealed.UriMaterial) {
                viewModel.addRecentSticker(materialLoadSealed.uri.toString())
            } else if (materialLoadSealed is MaterialLoadSealed.FileMaterial) {
                viewModel.addRecentSticker(materialLoadSealed.filePath)
            }
        }
    }


    // Only delegates to the parent; the adapters are not cleared here.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
