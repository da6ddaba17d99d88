/*
 * Shows a horizontal, paged list of online background images that are searched by keyword,
 * starting with "Landscape", with a color-picker entry fixed at the head of the first page. The
 * search button, the keyboard search action and the try-again button all share one reset: go back
 * to page 1, empty the list, show the loading view, then call load. load subscribes to getData on
 * the io scheduler and appends each page on the main thread. Tapping the color-picker entry opens
 * or closes the palette through the two callbacks. Tapping an image downloads it with progress,
 * or, if it is already stored, selects it and passes its bitmap to replaceBgListener. All
 * subscriptions go into the base class's compositeDisposable.
 */
package com.sysalor.editor.fragment.bg

import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.analytics.analysis
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.common.util.ListUtil
import com.sysalor.common.view.HorizontalMaterialLoadMoreView
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.bean.ReplaceBgData
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.bean.material.toIntColor
import com.sysalor.editor.repository.bg.ReplaceBgOnlineImageRepository
import com.sysalor.editor.viewmodel.bg.ReplaceBgDataViewModel
import com.sysalor.editor.viewmodel.bg.ReplaceBgViewModelFactory
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class OnlineBgFragment : BaseBgFragment() {

    /**
     * Stays null until initView runs, and getData falls back to an empty Observable until then.
     */
    private var viewModel: ReplaceBgDataViewModel? = null

    /**
     * getData reads this for every page request, so all later pages use the keyword of the last
     * accepted search; it only changes to non-blank text.
     */
    private var searchKeyword: String = ""

    companion object {
        fun newInstance(): OnlineBgFragment {
            return OnlineBgFragment()
        }
    }

    /**
     * The host is told when the palette should show, and when it should hide, either because the
     * color entry is deselected or because a stored image is picked.
     */
    var onColorPaletteOpen: (() -> Unit)? = null
    var onColorPaletteClose: (() -> Unit)? = null

    /**
     * Runs at construction, before any view exists.
     */
    init {
        AdServiceWrap.rewardedVideoTipsLauncher(this)
    }

    override fun initView(rootView: View) {
        super.initView(rootView)

        //pixabay
        view?.findViewById<AppCompatTextView>(R.id.tv_power_by)
            ?.text = String.format(getString(R.string.powerd_by, "pixabay"))
        // The title row is hidden and the search bar shown in its place.
        requireView().findViewById<Group>(R.id.title_group).visibility = View.GONE
        requireView().findViewById<View>(R.id.cl_search).visibility = View.VISIBLE
        searchKeyword = "Landscape"

        // The ViewModel is scoped to this fragment's own viewModelStore, so it belongs to this
        // fragment alone.
        val replaceBgViewModelFactory = ReplaceBgViewModelFactory(ReplaceBgOnlineImageRepository.getInstance())
        viewModel = ViewModelProvider(viewModelStore, replaceBgViewModelFactory).get(ReplaceBgDataViewModel::class.java)

        mAdapter?.loadMoreModule?.loadMoreView = HorizontalMaterialLoadMoreView()
        //空布局
        mAdapter?.setEmptyView(
                LayoutInflater
                        .from(requireContext())
                        .inflate(R.layout.e_view_loading, null)
                        .apply {
                            // The color resource id is turned into a color int, because
                            // setBackgroundColor takes a color value and not an id.
                            setBackgroundColor(R.color.e_transparent.toIntColor(requireContext()))
                        })

        mAdapter?.setOnItemClickListener { _, _, position ->
            if (ClickUtil.isFastDoubleClick(ITEM_CLICK_ID, 50L)) {
                return@setOnItemClickListener
            }
            mAdapter?.getItem(position)?.apply {
                // itemType 5 is the color-picker entry that load puts at position 0 of page 1; a
                // tap while it is selected deselects it and closes the palette.
                if (itemType == 5) {
                    if (isSelect) {
                        isSelect = false
                        mAdapter?.notifyItemChanged(position)
                        onColorPaletteClose?.invoke()
                    } else {
                        onColorPaletteOpen?.invoke()
                        // getRecyclerView()!! throws if the list is not available at tap time.
                        mAdapter?.selectItem(position, getRecyclerView()!!)
                    }
                    return@setOnItemClickListener
                } else {
                    // Taps on an item that is still downloading are ignored, so one item never
                    // runs two downloads at once.
                    if (isDownloading) {
                        return@setOnItemClickListener
                    }
                    // A stored image is selected at once, and its bitmap is loaded in a coroutine;
                    // the pair's first and second become the first two ReplaceBgData arguments.
                    if (isExists) {
                        onColorPaletteClose?.invoke()
                        mAdapter?.selectItem(position, getRecyclerView()!!)
                        this@OnlineBgFragment.launch {
                            viewModel?.getBitmap(this@apply)?.apply {
                                replaceBgListener?.invoke(ReplaceBgData(first, second, false, true))
                            }
                        }
                    } else {
                        // Each value emitted by download is passed to updateProgress.
                        // doOnSubscribe marks the item as downloading and redraws it, an error
                        // clears that flag, and completion marks the item as stored. None of these
                        // paths selects the item, so applying it takes another tap, which then
                        // goes through the isExists branch.
                        compositeDisposable?.add(ReplaceBgOnlineImageRepository.getInstance()
                                .download(this)
                                .doOnSubscribe {
                                    context?.analysis(
                                            R.string.anal_rp_bg,
                                            R.string.anal_bg_material,
                                            R.string.anal_material_download
                                    )
                                    isDownloading = true
                                    mAdapter?.notifyItemChanged(position)
                                }
                                .subscribe({
                                    mAdapter?.updateProgress(it, position, getRecyclerView()!!)
                                }, {
                                    isDownloading = false
                                    mAdapter?.notifyItemChanged(position)
                                }, {
                                    context?.analysis(
                                            R.string.anal_rp_bg,
                                            R.string.anal_bg_material,
                                            R.string.anal_download_success
                                    )
                                    isDownloading = false
                                    isExists = true
                                    mAdapter?.notifyItemChanged(position)
                                }))
                    }
                }
            }
        }

        // The search box is prefilled with the default keyword so that it matches what the first
        // page shows.
        requireView().findViewById<AppCompatEditText>(R.id.et_search).setText(searchKeyword)
        // In right-to-left layouts the search text is aligned to the right edge.
        if (AppUtil.isRtl()) {
            view?.findViewById<AppCompatEditText>(R.id.et_search)?.gravity = Gravity.RIGHT or Gravity.CENTER_VERTICAL
        }

        //搜索
        requireView().findViewById<AppCompatImageView>(R.id.iv_search).setOnClickListener {
            // The text is trimmed; blank input changes nothing and keeps the current list.
            val newSearchKeyword = requireView().findViewById<AppCompatEditText>(R.id.et_search).text.toString().trim()
            requireView().findViewById<AppCompatEditText>(R.id.et_search).clearFocus()
            if (!TextUtils.isEmpty(newSearchKeyword)) {
                // The page is reset before load so that load prepends the color entry again and
                // numbering restarts at 1.
                pageNo = 1
                searchKeyword = newSearchKeyword
                mAdapter?.setList(null)
                mAdapter?.setEmptyView(R.layout.e_view_loading)
                setTryAgainVisible(false)
                load(pageNo)
            }
        }

        //软键盘输入完成回调
        requireView().findViewById<AppCompatEditText>(R.id.et_search).setOnEditorActionListener { _, i, _ ->
            if (i == EditorInfo.IME_ACTION_SEARCH) {
                val newSearchKeyword = requireView().findViewById<AppCompatEditText>(R.id.et_search)
                        .text
                        .toString()
                        .trim()
                requireView().findViewById<AppCompatEditText>(R.id.et_search).clearFocus()
                if (!TextUtils.isEmpty(newSearchKeyword)) {
                    pageNo = 1
                    searchKeyword = newSearchKeyword
                    mAdapter?.setList(null)
                    mAdapter?.setEmptyView(R.layout.e_view_loading)
                    setTryAgainVisible(false)
                    load(pageNo)
                }
            }
            // Returning false leaves the action unconsumed, so the system's default handling still
            // runs.
            return@setOnEditorActionListener false
        }

        //重新加载
        requireView().findViewById<AppCompatImageButton>(R.id.btn_try_again).setOnClickListener {
            // A retry uses whatever text is in the box now, not the keyword that failed; if the
            // box is blank, the try-again button stays visible.
            val newSearchKeyword = requireView().findViewById<AppCompatEditText>(R.id.et_search).text.toString().trim()
            requireView().findViewById<AppCompatEditText>(R.id.et_search).clearFocus()
            if (!TextUtils.isEmpty(newSearchKeyword)) {
                pageNo = 1
                searchKeyword = newSearchKeyword
                mAdapter?.setList(null)
                mAdapter?.setEmptyView(R.layout.e_view_loading)
                setTryAgainVisible(false)
                load(pageNo)
            }
        }
    }

    fun clearFocus() {
        view?.findViewById<AppCompatEditText>(R.id.et_search)?.clearFocus()
    }

    fun setTryAgainVisible(isVisible: Boolean) {
        requireView().findViewById<AppCompatImageButton>(R.id.btn_try_again).visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * Requests 50 items per page for the current keyword.
     */
    override fun getData(pageNo: Int): Observable<List<BgBean>> {
        return viewModel?.getData(searchKeyword, pageNo, 50) ?: Observable.empty()
    }

    override fun getLayoutManager() = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)

    /**
     * Results are appended, not replaced; callers that start a fresh search clear the list before
     * calling this.
     */
    override fun load(pageNo: Int) {
        compositeDisposable?.add(
                getData(pageNo)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            Log.i("aaabbbccc", "getData success: ${it.size}")
                            val dataList = ArrayList<BgBean>()
                            // Only page 1 gets the color entry at the front. For example, 50
                            // results on page 1 add 51 items, and the entry sits at position 0.
                            if (pageNo == 1) {
                                dataList.add(
                                        BgBean(
                                                itemType = 5,
                                                path = MaterialLoadSealed.ResMaterial(R.drawable.e_ic_color_picker),
                                                isExists = true
                                        )
                                )
                            }
                            dataList.addAll(it)
                            mAdapter?.addData(dataList)
                            // An empty page ends load-more for good. Otherwise the fragment's
                            // pageNo, not the parameter, is advanced (for example from 1 to 2), so
                            // the next load-more request fetches the following page.
                            if (ListUtil.isEmpty(it)) {
                                mAdapter?.loadMoreModule?.loadMoreEnd()
                            } else {
                                mAdapter?.loadMoreModule?.loadMoreComplete()//加载更多结束
                                this.pageNo++
                            }
                        }, {
                            Log.i("aaabbbccc", "getData error: ${it.localizedMessage}")
                            // If the first page fails, the list is reduced to the color entry
                            // alone and the retry button is shown; a failure on a later page only
                            // stops loading more.
                            if (pageNo == 1) {
                                mAdapter?.setList(
                                        listOf(
                                                BgBean(
                                                        itemType = 5,
                                                        path = MaterialLoadSealed.ResMaterial(R.drawable.e_ic_color_picker),
                                                        isExists = true
                                                )
                                        )
                                )
                                setTryAgainVisible(true)
                            }
                            mAdapter?.loadMoreModule?.loadMoreEnd()
                        })
        )
    }
}
