/*
 * Lets the user set the opacity and blend mode of the sticker layer selected in the editor.
 * initView does the whole setup. It returns to the editor home when the selection is not a
 * sticker. Otherwise it ties the activity's shared seek bar to the layer paint alpha and fills a
 * horizontal list with blend previews built from the first layer's bitmap and the sticker bitmap.
 * Tapping a preview writes both the paint xfermode and a stored integer mode onto the layer, and
 * on opening that stored mode is mapped back to a list position.
 */
package com.sysalor.editor.fragment.stickerlayer

import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.R
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.adapter.add.BlendAdapter
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.fragment.EditorStickerFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.StickerLayer
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.viewmodel.BlendViewModel

class StickerBlendFragment : BaseFragment() {
    private var editorView: EditorView? = null
    private var stickerLayer: StickerLayer? = null
    private var editorActivity: EditorActivity? = null
    private val viewModel: BlendViewModel by viewModels()
    private var parentFragment: EditorStickerFragment? = null
    override fun getLayoutId(): Int {
        return R.layout.e_fragment_text_blend
    }

    override fun initView(rootView: View) {
        editorActivity = activity as? EditorActivity
        editorView = editorActivity?.editorView
        parentFragment = getParentFragment() as? EditorStickerFragment

        // Without a selected sticker there is nothing to edit, so control goes back to the parent
        // and no listener or list is set up.
        if(editorView?.selectedLayer is StickerLayer){
            stickerLayer = editorView?.selectedLayer as StickerLayer
        }else{
            parentFragment?.switchToEditorHome()
            return
        }

        requireView().findViewById<View>(R.id.iv_child_back)?.setOnClickListener {
            parentFragment?.onBackPressed()
        }

        // The seek bar belongs to the activity layout rather than this fragment, so it is made
        // visible here and its listener is replaced.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.visibility = View.VISIBLE
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(greatSeekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                // Maps 0..100 onto the 0..255 alpha range with integer division, for example 50
                // gives 50 * 255 / 100 = 127.
                stickerLayer?.layerPaint?.alpha = progress * 255 / 100
                editorView?.refresh()
            }

            override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar?) {}
            override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar?) {}
        })

        // This is the inverse of the mapping above as a float: alpha 255 gives 100 and alpha 127
        // gives about 49.8, and a missing layer paint counts as fully opaque.
        editorActivity?.findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress((stickerLayer?.layerPaint?.alpha ?: 255) / 2.55f)

        val layout = LinearLayoutManager(editorActivity, LinearLayoutManager.HORIZONTAL, false)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView?.layoutManager = layout

        // Layer 0 is the background for the previews; if it or the sticker bitmap is null, no list
        // is built and no mode can be chosen.
        val background = editorView?.layers?.get(0)?.bitmap
        val sticker = stickerLayer?.getBitmap()
        if (background != null && sticker != null) {
            val dataList = viewModel.getStickerBlendModes(background, sticker)
            val blendAdapter = BlendAdapter(R.layout.e_editor_crop_rv_material_item, dataList)
            blendAdapter.setOnItemClickListener { _, _, position ->
                requireView().findViewById<RecyclerView>(R.id.recycler_view)?.let {
                    blendAdapter.select(position, it)
                }
                val data = blendAdapter.getItem(position)
                // An item without a xfermode sets the paint xfermode to null, and modeToInt stores
                // the matching integer, which is read back when this screen opens again.
                stickerLayer?.blendPaint?.xfermode = data.getXfermode()?.let { PorterDuffXfermode(it)}
                stickerLayer?.blendMode = BlendUtil.modeToInt(data.getXfermode())
            }
            recyclerView?.adapter = blendAdapter

            // A blend mode of -1 selects the first item
            if (stickerLayer?.blendMode == -1) {
                recyclerView?.let {
                    blendAdapter.select(0, it)
                }
            } else {
                stickerLayer?.let {
                    val mode = BlendUtil.intToMode(it.blendMode)

                    // These fixed positions must match the order of the list from
                    // getStickerBlendModes; a stored mode other than these six leaves nothing
                    // selected.
                    when(mode) {
                        PorterDuff.Mode.SCREEN -> recyclerView?.let { blendAdapter.select(1, it) }
                        PorterDuff.Mode.MULTIPLY -> recyclerView?.let { blendAdapter.select(2, it) }
                        PorterDuff.Mode.DARKEN -> recyclerView?.let { blendAdapter.select(3, it) }
                        PorterDuff.Mode.LIGHTEN -> recyclerView?.let { blendAdapter.select(4, it) }
                        PorterDuff.Mode.OVERLAY -> recyclerView?.let { blendAdapter.select(5, it) }
                        PorterDuff.Mode.ADD -> recyclerView?.let { blendAdapter.select(6, it) }
                        else -> {}
                    }
                }
            }
        }
    }

    override fun loadData() {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
