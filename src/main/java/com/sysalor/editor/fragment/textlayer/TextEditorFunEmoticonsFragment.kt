/*
 * Loads groups of emoticons from TextViewModel on an IO thread, then on the main thread shows one
 * child page per group in a ViewPager2, with a TabLayout tab titled by each group. setupViewPager
 * can run both from initView and after the data arrives. Each call installs a fresh adapter and
 * attaches a new TabLayoutMediator. Text tapped in any child page is forwarded to the listener
 * registered through addEmoticonsListener.
 */
package com.sysalor.editor.fragment.textlayer

import android.util.Log
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.sysalor.editor.R
import com.sysalor.editor.bean.EmoticonsDataBean
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.viewmodel.TextViewModel
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class TextEditorFunEmoticonsFragment : BaseFragment() {

    companion object {
        fun newInstance() = TextEditorFunEmoticonsFragment()
    }

    private val viewModel: TextViewModel by viewModels()
    /**
     * Starts empty, so getItemCount returns 0 and no pages or tabs exist until the request
     * succeeds.
     */
    private var emoticonsData: List<EmoticonsDataBean> = mutableListOf()


    override fun loadData() {

        // With a null compositeDisposable the safe call skips its argument, so the request is
        // never made.
        compositeDisposable?.add(
            viewModel.getEmoticonsData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    emoticonsData = it
                    // Rebuilds the pager now that the list is filled, which needs the fragment's
                    // view to exist.
                    setupViewPager()
                }, {
                    // A failed load is only logged, and the pager keeps whatever list it had.
                    Log.e("颜文字", it.message + "")
                })
        )
    }

    override fun initView(rootView: View) {
        setupViewPager()
    }

    override fun getLayoutId() = R.layout.e_editor_fragment_text_editor_emoticons

    fun setupViewPager() {
        val viewPager = requireView().findViewById<ViewPager2>(R.id.viewpager)
        viewPager.adapter = object : FragmentStateAdapter(this) {
            override fun createFragment(position: Int): Fragment {
                return TextEditorFunEmoticonsChildFragment
                    .newInstance(
                        emoticonsData[position]
                    )
                    .apply {
                        // The lambda reads clickEmoticonsTextListener when the tap happens, not
                        // when the page is created, so a listener set later still receives text;
                        // while it is null, taps are dropped.
                        textListener = {
                            clickEmoticonsTextListener?.invoke(it)
                        }
                    }
            }

            override fun getItemCount(): Int {
                return emoticonsData.size
            }
        }
        viewPager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        // The tab title for each position is read from the same list that sizes the adapter, so
        // tabs and pages stay paired.
        TabLayoutMediator(
            requireView().findViewById<TabLayout>(R.id.tab_layout),
            viewPager
        ) { tab, position -> tab.text = emoticonsData[position].title }.attach()
        viewPager.adapter?.notifyDataSetChanged()
    }

    private var clickEmoticonsTextListener: ((CharSequence) -> Unit)? = null

    fun addEmoticonsListener(listener: (CharSequence) -> Unit) {
        this.clickEmoticonsTextListener = listener
    }
}
