/*
 * Shows one set of emoticon strings, passed in through newInstance, as a wrapping grid and hands
 * the tapped string to textListener. The bean is stored in the arguments under "EMOTICONS" and
 * read back in initView. If it is absent, the adapter starts with no list.
 */
package com.sysalor.editor.fragment.textlayer

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.text.EmoticonsContentAdapter
import com.sysalor.editor.bean.EmoticonsDataBean
import com.sysalor.editor.fragment.BaseFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.e_editor_fragment_text_editor_fun_emoticons_child.*

class TextEditorFunEmoticonsChildFragment : BaseFragment() {
    private var emoticonsData: EmoticonsDataBean? = null
    private var adapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    // Set by the owner to receive the tapped emoticon; taps are dropped while it is null.
    var textListener:((text:CharSequence)->Unit)? = null

    override fun getLayoutId() = R.layout.e_editor_fragment_text_editor_fun_emoticons_child

    override fun loadData() {

    }

    override fun initView(rootView: View) {
        emoticonsData = arguments?.getParcelable("EMOTICONS")
        // Rows wrap onto new lines, so items of different widths pack without a fixed column
        // count.
        val layoutManager =
            FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)
        recycler_view.layoutManager = layoutManager
        // toMutableList copies the bean's list, so clearing the adapter data in onDestroy leaves
        // the bean's own list untouched.
        adapter = EmoticonsContentAdapter(
            R.layout.e_editor_rv_item_text_editor_emoticons_content,
            emoticonsData?.emoticons?.toMutableList()
        )
        // Registering tv_content is what lets the child click listener below fire for taps on that
        // view.
        adapter?.addChildClickViewIds(R.id.tv_content)
        recycler_view.adapter = adapter
        adapter?.setOnItemChildClickListener { quickAdapter, _, position ->
            textListener?.invoke(quickAdapter.getItem(position) as String)
        }
    }

    // Releases the bean, the adapter's list and the adapter itself once the fragment is destroyed.
    override fun onDestroy() {
        super.onDestroy()
        this.emoticonsData = null
        this.adapter?.data?.clear()
        this.adapter = null
    }

    companion object {
        @JvmStatic
        fun newInstance(emoticonsDataBean: EmoticonsDataBean) =
            TextEditorFunEmoticonsChildFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("EMOTICONS", emoticonsDataBean)
                }
            }
    }
}
