/*
 * Shows the photo editor's horizontal strip of editing functions, which the user can reorder by
 * dragging, and sends each tapped function to its tool. Most tools copy the bitmap of the editor
 * view's first layer into BitmapCache.inputBitmap, then start an activity for result.
 * onActivityResult then reads BitmapCache.outputBitmap, or the Uri in the result Intent, and
 * passes it to the host through FragmentSwitchInterface as a new step or sticker. A material jump
 * stored in the host activity's Intent under "MATERIAL_DATA" opens its matching tool when the view
 * is built, and the extra is then removed.
 */
package com.sysalor.editor.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View
import androidx.fragment.app.activityViewModels
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.listener.OnItemDragListener
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ClickUtil
import com.sysalor.component.bean.material.EditorMaterialJumpData
import com.sysalor.component.service.gallery.wrap.GalleryServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.AddActivity
import com.sysalor.editor.activity.AdjustActivity
import com.sysalor.editor.activity.AtmosphereActivity
import com.sysalor.editor.activity.BlurActivity
import com.sysalor.editor.activity.ClipboardActivity
import com.sysalor.editor.activity.CutoutActivity
import com.sysalor.editor.activity.EditorActivity
import com.sysalor.editor.activity.FilterActivity
import com.sysalor.editor.activity.FrameActivity
import com.sysalor.editor.activity.GraffitiActivity
import com.sysalor.editor.activity.MosaicActivity
import com.sysalor.editor.activity.PhotoMaskActivity
import com.sysalor.editor.activity.TemplateTextActivity
import com.sysalor.editor.adapter.main.MainEditorFunAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.cache.ParamsCache
import com.sysalor.editor.fragment.doubleexposure.DoubleExposureFragment
import com.sysalor.editor.fragment.sticker.EditorStickerDialogFragment
import com.sysalor.editor.fragment.textlayer.TextEditFragment
import com.sysalor.editor.replacesky.activity.ReplaceSkyActivity
import com.sysalor.editor.service.crop.wrap.CropWrap
import com.sysalor.editor.service.fragment.FragmentSwitchInterface
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.TextLayer
import com.sysalor.editor.view.editor.params.AdjustParams
import com.sysalor.editor.viewmodel.MainEditorViewModel
import com.sysalor.material.util.MaterialCategory
import kotlinx.android.synthetic.main.e_home_fun_item_fragment.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EditorHomeFragment : BaseFragment() {
    /**
     * Request codes for the tools. onActivityResult groups them by how the result comes back:
     * through BitmapCache.outputBitmap, through ParamsCache, or as a Uri in the result Intent.
     */
    companion object {
        const val REQUEST_CUT_OUT_IMAGE = 1020
        const val REQUEST_FILTER_IMAGE = 1021
        const val REQUEST_ADJUST_IMAGE = 1022
        const val REQUEST_ADD_IMAGE = 1023
        const val REQUEST_GALLERY_ADD_IMAGE = 1024
        const val REQUEST_BLUR_IMAGE = 1025
        const val REQUEST_CLIPBOARD_IMAGE = 1026
        const val REQUEST_PHOTO_MASK_IMAGE = 1027
        const val REQUEST_ATMOSPHERE_IMAGE = 1028
        const val REQUEST_FRAME_IMAGE = 1029
        const val REQUEST_REMOVE_BRUSH_IMAGE = 1030
        const val REQUEST_BLEMISH_IMAGE = 1031
        const val REQUEST_CLONE_STAMP = 1032
        const val REQUEST_REPLACE_SKY = 1033
        const val REQUEST_GRAFFITI = 1034
        const val REQUEST_FACE = 1035
        const val REQUEST_TEMPLATE_TEXT_IMAGE = 1036
        const val REQUEST_MOSAIC = 1037
    }

    /**
     * Taken from the host EditorActivity in initView, and null under any other host. The item
     * click listener ignores taps while this is null, which is what allows the text and sticker
     * branches to use !! on it.
     */
    var editorView: EditorView? = null
    private var funAdapter: MainEditorFunAdapter? = null

    /**
     * Assigned only in onAttach, and only when the context implements the interface. Without it,
     * every ?. call below does nothing, so tool results are dropped without any error.
     */
    private var switchFragmentInterface: FragmentSwitchInterface? = null

    /**
     * Scoped to the activity, so inputImageUri and the saved function order are the same objects
     * the host and sibling fragments see.
     */
    private val viewModel by activityViewModels<MainEditorViewModel>()

    override fun getLayoutId(): Int = R.layout.e_home_fun_item_fragment

    override fun initView(rootView: View) {
        // All setup runs inside one launch block, in this order. editorView is assigned before the
        // adapter, listeners and the material jump, because the jump copies that view's first
        // layer bitmap.
        launch {
            editorView = (activity as? EditorActivity)?.editorView
            // Each item's itemType serves two purposes: clickFunItemByItemType dispatches on it,
            // and it is the id list stored by saveOrderIds.
            funAdapter = MainEditorFunAdapter(
                R.layout.e_rv_item_main_editor_fun,
                viewModel.mainFunLists(),
                resources.getDimension(R.dimen.x42).toInt(),
            )
            // A long press starts a drag. Moves are limited to START and END, which fits the
            // horizontal LinearLayoutManager set below.
            funAdapter?.draggableModule?.isDragEnabled = true
            funAdapter?.draggableModule?.isDragOnLongPressEnabled = true
            funAdapter?.draggableModule?.itemTouchHelperCallback?.setDragMoveFlags(ItemTouchHelper.START or ItemTouchHelper.END)
            funAdapter?.draggableModule?.setOnItemDragListener(object : OnItemDragListener {
                override fun onItemDragStart(
                    viewHolder: RecyclerView.ViewHolder?,
                    pos: Int
                ) {
                }

                override fun onItemDragMoving(
                    source: RecyclerView.ViewHolder?,
                    from: Int,
                    target: RecyclerView.ViewHolder?,
                    to: Int
                ) {
                }

                // Stores the new order as the list of itemTypes, in the order the adapter now
                // holds them. For example, dragging type 6 ahead of type 1 in [1, 2, 6] saves [6,
                // 1, 2]. An empty list is not saved, and every row is rebound either way.
                override fun onItemDragEnd(viewHolder: RecyclerView.ViewHolder?, pos: Int) {
                    // persist the new order of the function items
                    val list = funAdapter?.data?.map { it.itemType } ?: emptyList()
                    if (list.isNotEmpty()) {
                        viewModel.saveOrderIds(list)
                    }
                    funAdapter?.notifyDataSetChanged()
                }
            })

            recycler_view?.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            recycler_view?.adapter = funAdapter
            funAdapter?.setOnItemClickListener { _, view, position ->
                if (!ClickUtil.isFastDoubleClick(view.id, 300) && editorView != null) {
                    val item = funAdapter?.getItem(position)
                    item?.let {
                        clickFunItemByItemType(it.itemType)
                    }
                }
            }

            // Called last, so that editorView and the adapter already exist before a material jump
            // opens a tool.
            getIntentDataJumpToFunction()
        }
    }

    /**
     * Maps an itemType to its tool; a type not listed here does nothing. The common pattern is to
     * copy the first layer's bitmap into BitmapCache.inputBitmap and start an activity with a
     * request code; onActivityResult picks up the result. Indexing layers with [0] assumes at
     * least one layer exists.
     */
    private fun clickFunItemByItemType(type: Int) {
        when (type) {
            // crop
            1 -> {
                // The bitmap is cached even when inputImageUri is null; in that case no crop
                // fragment is shown.
                BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
                viewModel.inputImageUri.value?.let {
                    CropWrap.cropMainFragment(it)?.let { f ->
                        switchFragmentInterface?.replaceFragment(f)
                    }
                }
            }

            // sticker
            4 -> {
                showStickerDialog(null)
            }

            // text
            2 -> {
                // The new TextLayer is added to the editor before TextEditFragment opens, and the
                // dialog is placed in childFragmentManager. The !! relies on the click listener's
                // editorView check.
                val textLayer = TextLayer(editorView!!).init()
                editorView!!.addLayer(textLayer)
                TextEditFragment.newInstance(false).show(
                    childFragmentManager,
                    "TextEditDialog"
                )
            }

            // cutout and replace background
            5 -> {
                activity?.let {
                    // The cutout result comes back as a Uri in data.data, not through BitmapCache.
                    // The ENTER_FROM extra tells CutoutActivity which entry point was used.
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
                    val intent = Intent().apply {
                        putExtra(
                            "ENTER_FROM",
                            "from_com_editor_cutout_replace_bg"
                        )
                    }

                    CutoutActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_CUT_OUT_IMAGE
                    )
                }
            }

            // double exposure
            3 -> {
                // Double exposure skips BitmapCache and needs inputImageUri. Its saveListener adds
                // the saved Uri as a step and then hides the fragment.
                viewModel.inputImageUri.value?.let {
                    DoubleExposureFragment()
                        .apply {
                            saveListener = { uri ->
                                switchFragmentInterface?.addStepItem(uri)
                                switchFragmentInterface?.hideFragment()
                            }
                        }.also {
                            switchFragmentInterface?.replaceFragment(it)
                        }
                }
            }

            // background
            10 -> {
                openClipboard(null)
            }

            // filter
            6 -> {
                openFilter(null)
            }

            // adjust
            7 -> {
                activity?.let {
                    // Adjust copies the layer's sourceBitmap rather than bitmap. It also puts the
                    // layer's current adjustParams in ParamsCache, and the REQUEST_ADJUST_IMAGE
                    // branch of onActivityResult reads them back.
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.sourceBitmap })

                    ParamsCache.adjustParams = editorView?.layers?.let { it[0]?.adjustParams }

                    val intent = Intent(context, AdjustActivity::class.java)
                    AdjustActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_ADJUST_IMAGE
                    )
                }
            }

            // add image from gallery
            8 -> {
                activity?.let {
                    // The gallery returns a Uri under REQUEST_GALLERY_ADD_IMAGE, and
                    // onActivityResult then chains on to AddActivity.
                    GalleryServiceWrap.startGallery(
                        this@EditorHomeFragment,
                        10065,
                        false,
                        null,
                        REQUEST_GALLERY_ADD_IMAGE
                    )
                }
            }

            // blur
            9 -> {
                activity?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
                    val intent = Intent(context, BlurActivity::class.java)
                    BlurActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_BLUR_IMAGE
                    )
                }
            }

            // photo mask
            11 -> {
                activity?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
                    val intent = Intent(context, PhotoMaskActivity::class.java)
                    PhotoMaskActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_PHOTO_MASK_IMAGE
                    )
                }
            }

            // atmosphere
            12 -> {
                openAtmosphere(null)
            }

            // frame
            13 -> {
                activity?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })

                    val intent = Intent(context, FrameActivity::class.java)
                    FrameActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_FRAME_IMAGE
                    )
                }

            }

            // only caches the current bitmap
            106 -> {
                // Type 106 only refreshes the cached input bitmap; it opens no tool.
                BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
            }

            // replace sky
            17 -> {
                launch {
                    // The source bitmap is read before switching dispatchers, and only the copy
                    // runs on Dispatchers.IO. The cache is set and the activity started once the
                    // copy returns, so ReplaceSkyActivity never sees an unset input.
                    val source = editorView?.layers?.let { it[0]?.bitmap }
                    val bitmap = withContext(Dispatchers.IO) {
                        BitmapUtil.copy(source)
                    }
                    BitmapCache.inputBitmap = bitmap
                    ReplaceSkyActivity.startActivityForResult(
                        this@EditorHomeFragment, REQUEST_REPLACE_SKY
                    )
                }
            }

            // graffiti
            18 -> {
                activity?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
                    val intent = Intent(context, GraffitiActivity::class.java)
                    GraffitiActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_GRAFFITI
                    )
                }
            }

            // mosaic
            19 -> {
                activity?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
                    val intent = Intent(context, MosaicActivity::class.java)
                    MosaicActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_MOSAIC
                    )
                }
            }
        }
    }

    private fun getIntentDataJumpToFunction() {
        // A missing extra, or one that is not EditorMaterialJumpData, gives null and nothing
        // happens. Categories that match no branch open nothing, but their extra is still removed.
        val data =
            activity?.intent?.getSerializableExtra("MATERIAL_DATA") as? EditorMaterialJumpData
        if (data != null) {
            if (data.categoryId == MaterialCategory.Frame.categoryid
                || data.categoryId == MaterialCategory.COLORFUL_FRAME.categoryid
                || data.categoryId == MaterialCategory.TEMPLATE_FRAME.categoryid
            ) {
                activity?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })

                    val intent = Intent(context, FrameActivity::class.java)
                    intent.putExtra("MATERIAL_DATA", data)
                    FrameActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_FRAME_IMAGE
                    )
                }
            } else if (data.categoryId == MaterialCategory.Sticker.categoryid) {
                showStickerDialog(data)
            } else if (data.categoryId == MaterialCategory.ATMOSPHERE.categoryid || data.categoryId == MaterialCategory.SMART_ATMOSPHERE.categoryid) {
                openAtmosphere(data)
            } else if (data.categoryId == MaterialCategory.Filter.categoryid) {
                openFilter(data)
            } else if (data.categoryId == MaterialCategory.SMALL_BACKGROUND.categoryid
                || data.categoryId == MaterialCategory.BIG_BACKGROUND.categoryid
            ) {
                openClipboard(data)
            } else if (data.categoryId == MaterialCategory.LABEL_TEXT_TEMPLATE.categoryid || data.categoryId == MaterialCategory.INDIVIDUALITY_TEXT_TEMPLATE.categoryid) {
                // Template text passes the material data directly and copies no bitmap; its result
                // is added as a sticker rather than as a step.
                TemplateTextActivity.startActivityForResult(
                    this,
                    data,
                    REQUEST_TEMPLATE_TEXT_IMAGE
                )
            }
            // Removing the extra means a later call finds no data, so the same jump cannot open
            // its tool a second time.
            activity?.intent?.removeExtra("MATERIAL_DATA")
        }
    }

    /**
     * The bitmap is cached before either branch runs. With data, the explicit Intent carries
     * MATERIAL_DATA; without it, the overload that takes only a request code is used.
     */
    private fun openAtmosphere(data: EditorMaterialJumpData?) {
        BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
        if (data != null) {
            val intent = Intent(context, AtmosphereActivity::class.java)
            intent.putExtra("MATERIAL_DATA", data)
            AtmosphereActivity.startActivityForResult(
                this@EditorHomeFragment,
                intent,
                REQUEST_ATMOSPHERE_IMAGE
            )
        } else {
            AtmosphereActivity.startActivityForResult(
                this@EditorHomeFragment,
                REQUEST_ATMOSPHERE_IMAGE
            )
        }
    }

    /**
     * Always uses the explicit Intent and adds MATERIAL_DATA only when data is not null.
     */
    private fun openClipboard(data: EditorMaterialJumpData?) {
        activity?.let {
            BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
            val intent = Intent(context, ClipboardActivity::class.java)
            if (data != null) {
                intent.putExtra("MATERIAL_DATA", data)
            }
            ClipboardActivity.startActivityForResult(
                this@EditorHomeFragment,
                intent,
                REQUEST_CLIPBOARD_IMAGE
            )
        }
    }

    /**
     * Runs only while the fragment is attached to an activity. Like openAtmosphere, it picks the
     * Intent-with-extra overload only when data is present.
     */
    private fun openFilter(data: EditorMaterialJumpData?) {
        activity?.let {
            BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })
            if (data != null) {
                val intent = Intent(context, FilterActivity::class.java)
                intent.putExtra("MATERIAL_DATA", data)
                FilterActivity.startActivityForResult(
                    this@EditorHomeFragment,
                    intent,
                    REQUEST_FILTER_IMAGE
                )
            } else {
                FilterActivity.startActivityForResult(
                    this@EditorHomeFragment,
                    REQUEST_FILTER_IMAGE
                )
            }
        }
    }

    private fun showStickerDialog(data: EditorMaterialJumpData?) {
        // editorView is fit to center before the dialog opens. The dialog goes in
        // parentFragmentManager, and each sticker the user picks is passed on through
        // switchFragmentInterface.addSticker.
        editorView!!.fitCenter()
        val stickerDialogFragment = data?.let {
            EditorStickerDialogFragment.newInstance(it)
        } ?: EditorStickerDialogFragment.newInstance()
        stickerDialogFragment.addStickerListener {
            switchFragmentInterface?.addSticker(it)
        }
        stickerDialogFragment.show(parentFragmentManager, "stickerDialog")
    }

    override fun loadData() {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored completely, so a cancelled tool adds no step.
        // Whatever was placed in BitmapCache.inputBitmap stays there.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            REQUEST_CLIPBOARD_IMAGE,
            REQUEST_BLUR_IMAGE,
            REQUEST_FRAME_IMAGE,
            REQUEST_PHOTO_MASK_IMAGE,
            REQUEST_ATMOSPHERE_IMAGE,
            REQUEST_REPLACE_SKY,
            REQUEST_GRAFFITI,
            REQUEST_FACE,
            REQUEST_MOSAIC,
            -> {
                // Tools in this group return their image only through BitmapCache.outputBitmap. It
                // is added as a step with new default AdjustParams and a false flag. If the cache
                // is null, nothing is added.
                BitmapCache.outputBitmap?.let {
                    switchFragmentInterface?.run {
                        addStepItem(it, AdjustParams(), false)
                    }
                }
            }

            // The first stage of adding an image. The chosen Uri and a copy of the current
            // first-layer bitmap go to AddActivity, whose result returns under REQUEST_ADD_IMAGE.
            REQUEST_GALLERY_ADD_IMAGE -> {
                val uri = data?.data
                uri?.let {
                    BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.let { it[0]?.bitmap })

                    val intent = Intent(context, AddActivity::class.java)
                    intent.data = uri
                    AddActivity.startActivityForResult(
                        this@EditorHomeFragment,
                        intent,
                        REQUEST_ADD_IMAGE
                    )
                }

            }

            REQUEST_ADD_IMAGE -> {
                BitmapCache.outputBitmap?.let {
                    switchFragmentInterface?.addStepItem(it, AdjustParams(), false)
                }
            }

            // A step is added only when both ParamsCache.adjustParams and BitmapCache.outputBitmap
            // are non-null. This uses the two-argument addStepItem, so the adjusted params travel
            // with the bitmap.
            REQUEST_ADJUST_IMAGE -> {
                val params = ParamsCache.adjustParams
                if (params != null) {
                    BitmapCache.outputBitmap?.let {
                        switchFragmentInterface?.addStepItem(it, params)
                    }
                }

            }
            // These request codes return a Uri in data.data instead of a cached bitmap; a missing
            // Uri adds nothing.
            REQUEST_BLEMISH_IMAGE, REQUEST_REMOVE_BRUSH_IMAGE, REQUEST_CLONE_STAMP -> {
                data?.data?.let {
                    switchFragmentInterface?.addStepItem(it)
                }
            }
            REQUEST_CUT_OUT_IMAGE -> {
                data?.data?.let {
                    switchFragmentInterface?.addStepItem(it)
                }
            }
            REQUEST_FILTER_IMAGE -> {
                BitmapCache.outputBitmap?.let {
                    // A filter result becomes a step only when the result Intent sets add_step to
                    // true. A missing Intent or extra counts as false, so the output bitmap is
                    // ignored.
                    if (data?.getBooleanExtra("add_step", false) == true) {
                        switchFragmentInterface?.run {
                            addStepItem(it, AdjustParams(), false)
                        }
                    }
                }
            }
            REQUEST_TEMPLATE_TEXT_IMAGE -> {
                BitmapCache.outputBitmap?.let {
                    // Added as a sticker with the R.dimen.x236 dimension instead of as a step.
                    switchFragmentInterface?.addSticker(it, resources.getDimension(R.dimen.x236))
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentSwitchInterface) {
            switchFragmentInterface = context
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
