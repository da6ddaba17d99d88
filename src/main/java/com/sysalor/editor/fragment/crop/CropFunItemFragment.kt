/*
 * Shows the crop functions from the activity-scoped CropViewModel as a horizontal list and passes
 * user actions to the host. A tapped item's itemType goes to funItemClickListener, and the back
 * icon calls childCloseListener. Both listeners are read at click time, so the host can set them
 * any time before the user taps.
 */
package com.sysalor.editor.fragment.crop

import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysalor.editor.R
import com.sysalor.editor.adapter.main.MainEditorFunAdapter
import com.sysalor.editor.bean.FunItemBean
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.viewmodel.CropViewModel
import kotlinx.android.synthetic.main.e_editor_crop_item_fragment.*

class CropFunItemFragment : BaseFragment() {

    companion object {
        fun newInstance(): CropFunItemFragment = CropFunItemFragment()
    }

    // Scoped to the activity, so this fragment shares one CropViewModel instance with other
    // fragments of that activity.
    private val viewModel: CropViewModel by activityViewModels()

    private var adapter: MainEditorFunAdapter? = null

    // Defaults to a no-op, so a tap before the host sets a listener is ignored.
    internal var funItemClickListener: (type: Int) -> Unit = {}
    // Nullable; with no listener set, the safe call makes a back click do nothing.
    internal var childCloseListener: (() -> Unit)? = null

    override fun getLayoutId(): Int = R.layout.e_editor_crop_item_fragment



    override fun initView(rootView: View) {
        recycler_view.apply {
            layoutManager = LinearLayoutManager(this@CropFunItemFragment.context, LinearLayoutManager.HORIZONTAL, false)

        }.also {
            // The function list is read once here, and the x20 dimension is truncated to whole
            // pixels by toInt.
            adapter = MainEditorFunAdapter(
                R.layout.e_rv_item_crop_fun,
                viewModel.getCropMainFunLists(),
                resources.getDimension(R.dimen.x20).toInt()
            )
            recycler_view.adapter=adapter
        }
        // The cast assumes every list item is a FunItemBean.
        adapter?.setOnItemClickListener { adapter, _, position ->
            val bean = adapter.getItem(position) as FunItemBean
            funItemClickListener.invoke(bean.itemType)
        }
        iv_child_back.setOnClickListener {
            childCloseListener?.invoke()
        }
    }


    override fun loadData() {
    }

    fun setChildCloseListener(listener: () -> Unit) {
        childCloseListener = listener
    }

    fun setFunItemClickListener(listener: (type: Int) -> Unit) {
        funItemClickListener = listener
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
