/*
 * Shows a paged list of backgrounds. Subclasses supply the data for each page and the list layout.
 * The base class builds the adapter, and its load-more callback fetches the next page on an IO
 * thread and delivers it on the main thread. The shared state is pageNo: initView resets it to 1,
 * page 1 replaces the list, later pages are appended, and only a non-empty page moves it forward.
 */
package com.sysalor.editor.fragment.bg

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.util.ListUtil
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.editor.R
import com.sysalor.editor.adapter.replacebg.NewReplaceBgAdapter
import com.sysalor.editor.bean.ReplaceBgData
import com.sysalor.editor.bean.bg.BgBean
import com.sysalor.editor.fragment.BaseFragment
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_base_bg_fragment.*

abstract class BaseBgFragment : BaseFragment() {
    // Next page to request; it does not change after an empty or failed load, so those pages are
    // not skipped.
    var pageNo = 1

    var mAdapter: NewReplaceBgAdapter? = null

    private var layoutManager: RecyclerView.LayoutManager? = null

    val ITEM_CLICK_ID: Int = 78900

    internal var replaceBgListener: ((replaceBgData: ReplaceBgData) -> Unit)? = null

    var resetBgListener: () -> Unit = {}

    override fun loadData() {
        load(pageNo)
    }

    override fun initView(rootView: View) {
        pageNo = 1
        mAdapter = NewReplaceBgAdapter(null).apply {
            loadMoreModule?.loadMoreView = BaseQuickLoadMoreView(1)

            loadMoreModule?.run {
                // Uses the current pageNo, so scrolling to the end asks for whichever page comes
                // next.
                setOnLoadMoreListener {
                    load(pageNo)
                }
                isEnableLoadMore = true
            }
        }

        layoutManager = getLayoutManager()
        recycler_view.layoutManager = layoutManager
        recycler_view.adapter = mAdapter
    }

    abstract fun getData(page: Int): Observable<List<BgBean>>

    override fun getLayoutId(): Int {
        return R.layout.e_base_bg_fragment
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    fun getRecyclerView(): RecyclerView? = recycler_view

    abstract fun getLayoutManager(): RecyclerView.LayoutManager

    open fun load(page: Int) {
        // If compositeDisposable is null, Kotlin does not evaluate the argument, so no request is
        // made.
        compositeDisposable?.add(
            getData(page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    // For example, after pages 1 and 2 load, pageNo is 3; if page 3 comes back
                    // empty, load-more is switched off and the end is shown.
                    if (ListUtil.isEmpty(it)) {
                        mAdapter?.loadMoreModule?.isEnableLoadMore = false
                        mAdapter?.loadMoreModule?.loadMoreEnd()
                    } else {
                        if (page == 1) {
                            mAdapter?.setList(it)
                        } else {
                            mAdapter?.addData(it)
                        }

                        mAdapter?.loadMoreModule?.loadMoreComplete()
                        pageNo++
                    }
                }, {
                    mAdapter?.loadMoreModule?.loadMoreEnd()
                })
        )
    }

    fun setReplaceBackgroundListener(replace: (replaceBgData: ReplaceBgData) -> Unit) {
        this.replaceBgListener = replace
    }
}
