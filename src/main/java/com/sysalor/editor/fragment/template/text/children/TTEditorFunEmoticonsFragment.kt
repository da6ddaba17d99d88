/*
 * Shows emoticon categories as pages of a ViewPager2 with matching tabs, loaded asynchronously
 * through TextViewModel. The pager is first built with no pages, then loadData fetches the list
 * off the main thread, creates one child fragment per category on the main thread and rebuilds the
 * pager. Taps in any child are forwarded to the single listener the host registers with
 * addEmoticonsListener. The forwarding code reads that field at tap time, so the host may register
 * before or after the data arrives.
 */
package com.sysalor.editor.fragment.template.text.children

import android.util.Log
import android.view.View
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import com.sysalor.editor.R
import com.sysalor.editor.adapter.FragmentViewPager2Adapter
import com.sysalor.editor.bean.EmoticonsDataBean
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.viewmodel.TextViewModel
import com.google.android.material.tabs.TabLayoutMediator
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_editor_fragment_text_editor_emoticons.*

class TTEditorFunEmoticonsFragment : BaseFragment() {
    private val viewModel by viewModels<TextViewModel>()
    // Kept so tab N takes its title from the entry at the same index as page N; while it is null,
    // tab text stays null.
    private var emoticonsList: List<EmoticonsDataBean>? = null
    private var fragments = mutableListOf<TTEditorFunEmoticonsChildFragment>()
    private var clickEmoticonsTextListener: ((CharSequence) -> Unit)? = null

    override fun getLayoutId(): Int {
        return R.layout.e_editor_fragment_text_editor_emoticons
    }

    override fun initView(rootView: View) {
        setupViewPager()
    }

    override fun loadData() {
        // If compositeDisposable is null, Kotlin skips evaluating the argument, so the request is
        // never subscribed.
        compositeDisposable?.add(viewModel.getEmoticonsData()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    emoticonsList = it
                    for (emoticonsDataBean in it) {
                        val fragment = TTEditorFunEmoticonsChildFragment.newInstance(emoticonsDataBean)
                        fragment.textListener = object : (CharSequence) -> Unit {
                            override fun invoke(text: CharSequence) {
                                clickEmoticonsTextListener?.invoke(text)
                            }
                        }
                        fragments.add(fragment)
                    }
                    // Replaces the empty adapter made in initView with one holding the pages just
                    // created.
                    setupViewPager()

                }, {
                    // On error the pager keeps whatever pages it had, which are none on the first
                    // load.
                    Log.e("颜文字", it.message + "")
                }))
    }

    // Only one listener is stored; a later call replaces the earlier one.
    fun addEmoticonsListener(listener: (CharSequence) -> Unit) {
        clickEmoticonsTextListener = listener
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupViewPager() {
        viewpager.adapter = FragmentViewPager2Adapter(this, fragments)
        // Opens on the second page, index 1, rather than the first.
        viewpager.setCurrentItem(1)
        viewpager.orientation = ViewPager2.ORIENTATION_HORIZONTAL
        val tabLayoutMediator = TabLayoutMediator(tab_layout, viewpager) { tab, position ->
            tab.text = emoticonsList?.get(position)?.title
        }
        tabLayoutMediator.attach()
    }

    companion object {
        fun newInstance(): TTEditorFunEmoticonsFragment {
            return TTEditorFunEmoticonsFragment()
        }
    }
}
