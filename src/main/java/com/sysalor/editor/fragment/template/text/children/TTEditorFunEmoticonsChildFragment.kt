/*
 * Shows one emoticon set, passed in through the fragment arguments, as a wrapping grid and reports
 * the tapped emoticon string to whoever set textListener. newInstance stores the bean under the
 * "EMOTICONS" key that initView reads back.
 */
package com.sysalor.editor.fragment.template.text.children

import android.os.Bundle
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.sysalor.editor.R
import com.sysalor.editor.adapter.text.EmoticonsContentAdapter
import com.sysalor.editor.bean.EmoticonsDataBean
import com.sysalor.editor.fragment.BaseFragment
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager
import kotlinx.android.synthetic.main.e_editor_fragment_text_editor_fun_emoticons_child.*

class TTEditorFunEmoticonsChildFragment : BaseFragment() {
    private var emoticonsData: EmoticonsDataBean? = null
    private var emoticonsAdapter: BaseQuickAdapter<String, BaseViewHolder>? = null

    // Receives the tapped emoticon's text; taps do nothing while it is null.
    var textListener: ((text: CharSequence) -> Unit)? = null

    override fun initView(rootView: View) {
        emoticonsData = arguments?.getParcelable<EmoticonsDataBean>("EMOTICONS")

        // Items flow left to right in rows and wrap onto further rows when a row fills.
        val layoutManager = FlexboxLayoutManager(context, FlexDirection.ROW, FlexWrap.WRAP)

        recycler_view.layoutManager = layoutManager

        emoticonsAdapter = EmoticonsContentAdapter(R.layout.e_editor_rv_item_text_editor_emoticons_content, emoticonsData?.emoticons?.toMutableList())
        // Only taps on the tv_content child reach the listener below.
        emoticonsAdapter?.addChildClickViewIds(R.id.tv_content)
        recycler_view.adapter = emoticonsAdapter
        emoticonsAdapter?.setOnItemChildClickListener(object : OnItemChildClickListener {
            override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                // The adapter's item at the tapped position is the emoticon string itself.
                textListener?.invoke(adapter.getItem(position) as String)
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.e_editor_fragment_text_editor_fun_emoticons_child
    }

    override fun loadData() {

    }

    companion object {
        @JvmStatic
        fun newInstance(emoticonsDataBean: EmoticonsDataBean): TTEditorFunEmoticonsChildFragment {
            val instance = TTEditorFunEmoticonsChildFragment()
            val bundle = Bundle()
            bundle.putParcelable("EMOTICONS", emoticonsDataBean)
            instance.arguments = bundle
            return instance
        }
    }
}
