/*
 * Lets the user choose a blend mode and an opacity for the text layer currently selected in the
 * template editor. On setup it takes the editor view from the hosting activity and draws the text
 * layer onto a transparent bitmap sized like the first layer's bitmap. It hands both bitmaps to
 * the view model to build the preview items for a horizontal list. Tapping an item writes a
 * PorterDuff xfermode into the layer's blend paint and records its integer code in blendMode. The
 * activity's seek bar drives the alpha of the layer paint.
 */
package com.sysalor.editor.fragment.template.text.children

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.adapter.add.BlendAdapter
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.template.text.TemplateTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.viewmodel.BlendViewModel

class TTBlendFragment : BaseFragment() {
    private val viewModel: BlendViewModel by viewModels()

    private var activity: TemplateTextActivity? = null
    private var editorView: EditorView? = null
    private var parent: TemplateTextFragment? = null

    /**
     * Read once in initView from the editor's selection; if the selection is not a TextLayer it
     * stays null, and every later update silently does nothing.
     */
    private var textLayer: TextLayer? = null

    override fun getLayoutId(): Int = R.layout.e_fragment_text_blend

    override fun initView(rootView: View) {
        activity = getActivity() as? TemplateTextActivity
        editorView = activity?.editorView
        parent = getParentFragment() as? TemplateTextFragment

        textLayer = editorView?.selectedLayer as? TextLayer

        view?.findViewById<View>(R.id.iv_child_back)
            ?.setOnClickListener {
                parent?.onBackPressed()
            }

        resetSeekBarListener()

        val layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
        layoutManager.orientation = androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL
        view?.findViewById<RecyclerView>(R.id.recycler_view)
            ?.layoutManager = layoutManager

        // The first layer is treated as the background, and the foreground copy gets the same
        // width and height so the previews line up pixel for pixel.
        val bg = editorView?.layers?.get(0)?.bitmap!!
        val fg = Bitmap.createBitmap(
            bg.width,
            bg.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(fg)
        // A fresh ARGB_8888 bitmap starts fully transparent, so only the text itself ends up in
        // the foreground.
        textLayer?.draw(canvas)

        val blendAdapter = BlendAdapter(
            R.layout.e_editor_crop_rv_material_item,
            viewModel.getTextBlendModes(bg, fg)
        )

        view?.findViewById<RecyclerView>(R.id.recycler_view)
            ?.adapter = blendAdapter

        blendAdapter.setOnItemClickListener { _, _, i ->
            blendAdapter.select(i, requireView().findViewById(R.id.recycler_view))
            val blendBean = blendAdapter.getItem(i)
            // A null xfermode in the chosen item clears the paint's mode, so the text draws
            // normally.
            textLayer?.blendPaint?.xfermode = blendBean.xfermode?.let { PorterDuffXfermode(it) }
            textLayer?.blendMode = BlendUtil.modeToInt(blendBean.xfermode)
        }

        // Preselect the item matching the layer's current blend mode (-1 means none)
        if (textLayer?.blendMode == -1) {
            blendAdapter.select(0, requireView().findViewById(R.id.recycler_view))
        } else {
            // Positions 1 to 6 must match the order of the list from getTextBlendModes, with
            // position 0 meaning no blend; any other mode leaves nothing preselected.
            when (textLayer?.let { BlendUtil.intToMode(it.blendMode) }) {
                PorterDuff.Mode.SCREEN -> {
                    blendAdapter.select(1, requireView().findViewById(R.id.recycler_view))
                }
                PorterDuff.Mode.MULTIPLY -> {
                    blendAdapter.select(2, requireView().findViewById(R.id.recycler_view))
                }
                PorterDuff.Mode.DARKEN -> {
                    blendAdapter.select(3, requireView().findViewById(R.id.recycler_view))
                }
                PorterDuff.Mode.LIGHTEN -> {
                    blendAdapter.select(4, requireView().findViewById(R.id.recycler_view))
                }
                PorterDuff.Mode.OVERLAY -> {
                    blendAdapter.select(5, requireView().findViewById(R.id.recycler_view))
                }
                PorterDuff.Mode.ADD -> {
                    blendAdapter.select(6, requireView().findViewById(R.id.recycler_view))
                }
                else -> {
                }
            }
        }
    }

    override fun loadData() {
    }

    fun resetSeekBarListener() {
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
        // Setting a new listener replaces any earlier one, so moving the bar only affects this
        // fragment's layer.
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(
            object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GreatSeekBar?, value: Int, fromUser: Boolean) {
                    // The bar works in percent, and integer division truncates: 50 gives 50 * 255
                    // / 100 = 127.
                    textLayer?.layerPaint?.alpha = value * 255 / 100
                    editorView?.refresh()
                }

                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                }
            })
        // This is the reverse mapping, where alpha 255 / 2.55 = 100; a missing paint is shown as
        // full opacity.
        activity?.findViewById<GreatSeekBar>(R.id.seek_bar)
            ?.setProgress((textLayer?.layerPaint?.alpha?:255)/2.55f)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
