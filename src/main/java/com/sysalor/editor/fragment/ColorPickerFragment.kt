/*
 * Hosts a color picker panel that keeps a horizontal strip of swatches in step with three color
 * sources: the editor view's color changes, the editor's color selection events and the picker
 * view itself. Every source follows one rule for the first swatch. If that swatch is flagged
 * isAdded, a new unselected swatch is inserted in front of it. Otherwise its color is overwritten
 * in place. Tapping a swatch sends its color back into the picker and to the listeners set through
 * the two setters. The editor's listeners are replaced with no-ops when the view is destroyed.
 */
package com.sysalor.editor.fragment

import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.view.dragconslayout.OnExpandListener
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.color.ColorAdapter
import com.sysalor.editor.bean.ColorBean
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.viewmodel.ColorViewModel
import kotlinx.android.synthetic.main.e_fragment_color_picker.*

open class ColorPickerFragment : BaseFragment() {

    var editorView: EditorView? = null
    private val colorViewModel: ColorViewModel by viewModels()

    private var colorAdapter: ColorAdapter? = null

    private var listener: ((color: Int) -> Unit)? = null

    private var actionListener: ((action: Int, color: Int) -> Unit)? = null

    // Mirrors the state reported by the drag layout's expand listener; the wheel button toggles
    // the panel from this value.
    private var expanded: Boolean = false

    override fun initView(rootView: View) {
        editorView = bindView()

        // The iv_color_picker handler only acts on the editor view, so the button is hidden when
        // there is none.
        if (editorView == null) {
            iv_color_picker.visibility = View.GONE
        }

        dcl_root.setOnExpandListener(object : OnExpandListener {
            override fun onExpand(expand: Boolean) {
                this@ColorPickerFragment.expanded = expand
                // INVISIBLE rather than GONE keeps the handle's space in the layout while
                // collapsed.
                cl_handle.visibility = if (expand) View.VISIBLE else View.INVISIBLE
            }
        })

        iv_color_wheel.setOnClickListener {
            val expand = !expanded
            dcl_root.setExpand(expand)
            // The panel listener gets the requested state, derived from the last state the layout
            // reported.
            onPannelClickListener.invoke(expand)
        }

        iv_color_picker.setOnClickListener {
            // Collapses the panel, switches the editor into COLOR mode with its touch point at the
            // view's centre, for example (540, 960) on a 1080x1920 view, then redraws.
            dcl_root.setExpand(false)
            editorView?.currFun = EditorView.Fun.COLOR
            editorView?.let { editorView ->
                editorView.touchX = editorView.width / 2f
            }
            editorView?.let { editorView ->
                editorView.touchY = editorView.height / 2f
            }
            editorView?.refresh()
        }

        editorView?.let {
            it.onColorChangeListener = { color ->
                colorAdapter?.let {
                    // The first swatch works as a slot for the latest picked color. If it is
                    // flagged isAdded, a fresh unselected swatch is inserted at position 0 and the
                    // strip scrolls to it. Otherwise that slot's color is replaced and only that
                    // item is rebound.
                    val colorData = it.getItem(0)
                    colorData?.let {
                        if (colorData.isAdded) {
                            val colorItem = ColorBean()
                            colorItem.isAdded = false
                            colorItem.color = color
                            colorItem.isSelected = false
                            colorAdapter?.addData(0, colorItem)
                            recycler_view.smoothScrollToPosition(0)
                        } else {
                            colorData.color = color
                            colorAdapter?.notifyItemChanged(0)
                        }
                    }
                }
            }
        }

        // Unlike the change listener, a selection event is first forwarded to actionListener with
        // its action code, then applied to the first swatch by the same rule.
        editorView?.onColorSelectListener = { action, color ->
            actionListener?.invoke(action, color)

            colorAdapter?.let {
                val colorData = it.getItem(0)
                colorData?.let {
                    if (colorData.isAdded) {
                        val colorItem = ColorBean()
                        colorItem.isAdded = false
                        colorItem.color = color
                        colorItem.isSelected = false
                        colorAdapter?.addData(0, colorItem)
                        recycler_view.smoothScrollToPosition(0)
                    } else {
                        colorData.color = color
                        colorAdapter?.notifyItemChanged(0)
                    }
                }
            }
        }

        // Action-tagged changes from the picker only reach actionListener; the swatch strip is
        // left as it is.
        color_picker_view.onActionColorChangedListener = {
                action, color -> actionListener?.invoke(action, color)
        }
        // Plain picker changes go to listener and then update the first swatch by the same
        // insert-or-overwrite rule.
        color_picker_view.onColorChangedListener = { color ->
            listener?.invoke(color)
            colorAdapter?.let {
                val colorData = it.getItem(0)
                colorData?.let {
                    if (colorData.isAdded) {
                        val colorItem = ColorBean()
                        colorItem.isAdded = false
                        colorItem.color = color
                        colorItem.isSelected = false
                        colorAdapter?.addData(0, colorItem)
                        recycler_view.smoothScrollToPosition(0)
                    } else {
                        colorData.color = color
                        colorAdapter?.notifyItemChanged(0)
                    }
                }
            }
        }


        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        recycler_view.layoutManager = layoutManager
        // The swatches come from the view model.
        colorAdapter = ColorAdapter(R.layout.e_rv_item_color, colorViewModel.getColors()).apply {
            setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val colorBean = colorAdapter?.getItem(position)
                    colorBean?.let {
                        // A tap moves the picker to the swatch color, notifies listener, and
                        // reports ACTION_UP to actionListener so that it is seen as a finished
                        // gesture.
                        color_picker_view.updateColor(it.color)
                        listener?.invoke(it.color)
                        actionListener?.invoke(MotionEvent.ACTION_UP, it.color)

                        colorAdapter?.select(recycler_view, position)
                    }
                }
            })
        }

        recycler_view.adapter = colorAdapter


    }

    // Defaults to a no-op; the open property lets subclasses react to wheel taps.
    open var onPannelClickListener: (expand: Boolean) -> Unit = {}

    override fun loadData() {}

    override fun getLayoutId(): Int = R.layout.e_fragment_color_picker

    override fun onDestroyView() {
        // The editor belongs to the activity and outlives this view. Blanking its listeners stops
        // it from touching the adapter and view references after destruction.
        editorView?.onColorChangeListener = { _ -> }
        editorView?.onColorSelectListener = { _, _ -> }
        super.onDestroyView()
    }

    /**
     * 绑定子功能View
     */
    open fun bindView(): EditorView? {
        // Only an EditorActivity host supplies an editor. Any other host gets null, which hides
        // the picker button and skips all editor wiring.
        return when (activity) {
            is EditorActivity -> (activity as EditorActivity).editorView
            else -> null
        }
    }

    fun setOnColorChangedListener(listener: ((color: Int) -> Unit)?) {
        this.listener = listener
    }

    fun setOnActionColorChangedListener(actionListener: ((action: Int, color: Int) -> Unit)?) {
        this.actionListener = actionListener
    }

    fun selectAdapterItemByColor(color: Int?) {
        color?.let {
            colorAdapter?.data?.forEach {
                // Every swatch whose color equals the argument is marked selected and all others
                // are cleared, so duplicate colors are all selected. A null color leaves the
                // selection unchanged.
                it.isSelected = it.color == color
            }
            colorAdapter?.notifyDataSetChanged()
        }
    }

    fun select(position: Int) {
        colorAdapter?.select(recycler_view, position)
    }

    fun unSelectAll() {
        colorAdapter?.unSelectAll()
    }

    fun setExpand(expand: Boolean) {
        // The null check lets this be called when the synthetic lookup finds no view.
        dcl_root?.setExpand(expand)
    }
}
