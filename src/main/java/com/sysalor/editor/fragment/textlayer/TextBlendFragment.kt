package com.sysalor.editor.fragment.textlayer

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.add.BlendAdapter
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorTextFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.viewmodel.BlendViewModel
import kotlinx.android.synthetic.main.e_fragment_text_blend.*

class TextBlendFragment : BaseFragment() {
    // Set in initView from the host activity; it stays null when the host is not an
    // EditorActivity, and then every call made through it is skipped.
    private var editorActivity: EditorActivity? = null
    // The layer whose paints the seek bar and blend list change; it is read once from the editor's
    // selected layer, so selecting another layer later does not retarget this screen.
    private var textLayer: TextLayer? = null
    private var editorView: EditorView? = null

    // Handles the child back button; it is null when the parent fragment is another type, and then
    // the button does nothing.
    private var parent: EditorTextFragment? = null

    //混合模式的
    private val viewModel: BlendViewModel by viewModels()

    override fun getLayoutId(): Int = R.layout.e_fragment_text_blend

    // textLayer has to be resolved before the seek bar's starting progress and the blend list are
    // set up, because both read its paints and stored blend mode.
    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView
        parent = parentFragment as? EditorTextFragment
        textLayer = editorView?.selectedLayer as? TextLayer

        iv_child_back?.setOnClickListener {
            parent?.onBackPressed()
        }

        // The seek bar belongs to the activity rather than this fragment's layout, so it is looked
        // up there and made visible here.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Integer math maps progress 0..100 to alpha 0..255, e.g. 50 gives 50 * 255 / 100
                // = 127.
                textLayer?.layerPaint?.alpha = progress * 255 / 100
                editorView?.refresh()
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
            }
        })
        // alpha 0..255 mapped to progress 0..100
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.progress = (textLayer?.layerPaint?.alpha ?: 255) / 2.55f

        recycler_view?.layoutManager = LinearLayoutManager(editorActivity, LinearLayoutManager.HORIZONTAL, false)

        // The bitmap of layer 0 is the background and fixes the preview size; the !! throws if
        // there is no editor view, no layer 0 or no bitmap on it.
        val bitmap = editorView?.layers?.get(0)?.bitmap!!
        // The text layer alone is drawn onto a transparent canvas of the same size, and the view
        // model combines it with the background to build each preview item.
        val fg = Bitmap.createBitmap(bitmap.width, bitmap.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(fg)
        textLayer?.draw(canvas)
        val blendAdapter = BlendAdapter(R.layout.e_editor_crop_rv_material_item, viewModel.getTextBlendModes(bitmap, fg))
        blendAdapter.setOnItemClickListener(OnItemClickListener { _, _, i ->
            blendAdapter.select(i, recycler_view)
            val blendBean = blendAdapter.getItem(i)

            // An item with a null xfermode clears the blend paint's mode, so the layer draws with
            // the default blending.
            textLayer?.blendPaint?.xfermode = blendBean.xfermode?.let { PorterDuffXfermode(it) }
            // The stored int lets the selection be restored the next time this view is built.
            textLayer?.blendMode = BlendUtil.modeToInt(blendBean.xfermode)
        })
        recycler_view?.adapter = blendAdapter
        // -1 means no blend mode is stored, and item 0 is selected. Otherwise positions 1 to 6 map
        // to SCREEN, MULTIPLY, DARKEN, LIGHTEN, OVERLAY and ADD, and any other mode leaves no item
        // selected.
        if (textLayer?.blendMode == -1)
            blendAdapter.select(0, recycler_view)
        else {
            textLayer?.blendMode?.let {
                when (BlendUtil.intToMode(it)) {
                    PorterDuff.Mode.SCREEN -> {
                        blendAdapter.select(1, recycler_view)
                    }
                    PorterDuff.Mode.MULTIPLY -> {
                        blendAdapter.select(2, recycler_view)
                    }
                    PorterDuff.Mode.DARKEN -> {
                        blendAdapter.select(3, recycler_view)
                    }
                    PorterDuff.Mode.LIGHTEN -> {
                        blendAdapter.select(4, recycler_view)
                    }
                    PorterDuff.Mode.OVERLAY -> {
                        blendAdapter.select(5, recycler_view)
                    }
                    PorterDuff.Mode.ADD -> {
                        blendAdapter.select(6, recycler_view)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    // Nothing is loaded here, because initView does all of the setup.
    override fun loadData() {

    }

    // Only calls through to the base class.
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
