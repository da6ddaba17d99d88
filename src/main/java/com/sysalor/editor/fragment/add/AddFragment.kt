/*
 * Hosts an editor that lays a picked image over the cached base bitmap and lets the user mask,
 * blend, transform and re-edit that overlay. initEditorView builds an EditorView with a
 * BackgroundLayer at index 0 and an AddLayer at index 1, and almost every handler reaches the
 * overlay as layers[1]. Crop, adjust and filter hand the overlay to other activities through
 * BitmapCache and ParamsCache, and onActivityResult writes the returned bitmap back into the
 * layer. Blend, convert and mask are shown in place by swapping panel visibility. currentFun,
 * previousFun, maskOption and pendingFlag decide what the shared seek bar and the back button do,
 * and edits hand the layer list to addStepItem, which sits beside the undo and redo buttons.
 */
package com.sysalor.editor.fragment.add

import androidx.core.view.isVisible
import androidx.core.view.isGone
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.PopupWindow
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ThreadPoolUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.editor.EditorLib
import com.sysalor.editor.R
import com.sysalor.editor.activity.AdjustActivity
import com.sysalor.editor.activity.CropActivity
import com.sysalor.editor.activity.FilterActivity
import com.sysalor.editor.adapter.add.AddFunAdapter
import com.sysalor.editor.adapter.add.BlendAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.cache.ParamsCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.editor.EditorView
import com.sysalor.editor.view.editor.layer.AddLayer
import com.sysalor.editor.view.editor.layer.BackgroundLayer
import com.sysalor.editor.view.editor.params.AdjustParams
import com.sysalor.editor.view.editor.util.BlendUtil
import com.sysalor.editor.viewmodel.AddViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import com.sysalor.editor.view.editor.layer.Layer

class AddFragment : BaseFragment() {

    /**
     * FUN_CROP to FUN_CONVERT double as positions in the function grid, because updateFunMenu
     * matches the tapped position straight against them.
     */
    companion object {

        /**
         * FUN_MAIN is the state with no sub-function open, which is the state in which the back
         * button leaves the screen.
         */
        const val FUN_MAIN = -1

        //region fun type
        const val FUN_CROP = 0
        const val FUN_ADJUST = 1
        const val FUN_FILTER = 2
        const val FUN_BLEND = 3
        const val FUN_CONVERT = 4
        const val FUN_MASK = 5
        //endregion

        const val REQUEST_CODE_ADD_TO_CROP = 2003
        /**
         * Each request code is sent with one editor activity and matched again in onActivityResult
         * to pick how the returned bitmap is applied.
         */
        const val REQUEST_CODE_ADD_TO_FILTER = 2002
        const val REQUEST_CODE_ADD_TO_ADJUST = 2001

        /**
         * Puts the image Uri under "image_uri", the key initEditorView reads to load the overlay
         * bitmap.
         */
        fun newInstance(imageUri: Uri): AddFragment {

            val bundle = Bundle()
            bundle.putParcelable("image_uri", imageUri)

            val addFragment = AddFragment()
            addFragment.arguments = bundle
            return addFragment
        }
    }

    /**
     * Supplies the function list and the blend previews.
     */
    val viewModel: AddViewModel by viewModels()

    /**
     * Taken from BitmapCache.inputBitmap during setup and recycled in release.
     */
    private var inputBitmap: Bitmap? = null
    /**
     * The decoded overlay, already scaled by BitmapUtil.scaleToLimit before it is put into the
     * AddLayer.
     */
    private var overlayBitmap: Bitmap? = null
    /**
     * Stays null until initEditorView finishes, and stays null for good if the arguments are
     * missing, so most calls go through a safe call.
     */
    var editorView: EditorView? = null
    private var funAdapter: AddFunAdapter? = null
    var pendingFlag: Boolean = false//whether the option window is showing
    var currentFun: Int = FUN_MAIN//current open function
    private var previousFun: Int = FUN_MAIN//previous open function
    /**
     * Stays null when either bitmap was missing in initBlendList, and then the blend panel gets no
     * adapter.
     */
    var blendAdapter: BlendAdapter? = null
    /**
     * The last tapped function-grid index, read by updateFunMenu as one of the FUN_* constants;
     * tapping the first cell gives 0, which is FUN_CROP.
     */
    var position: Int = 0

    /**
     * Appends the creation time in milliseconds, so each fragment instance gets its own project
     * folder, which onDestroyView clears through clearProject.
     */
    private val projectPath = EditorLib.getContext().filesDir.absolutePath + "/project-add/" + System.currentTimeMillis()

    // selected mask option: 0 size, 1 feather, 3 alpha
    var maskOption: Int = 0

    /**
     * The setup steps run in order: initEditorView has to load the bitmaps before initBlendList
     * can build blend previews from them.
     */
    override fun initView(rootView: View) {
        // initEditorView suspends while it decodes the overlay, so the whole setup runs in a
        // coroutine tied to the fragment's lifecycle.
        lifecycleScope.launch {
            try {
                initTopView()
                initEditorView()
                initMask()
                initSeekBar()
                initFunList()
                initBlendList()
                initConvert()
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that leaving the fragment while setup is running
                // cancels the coroutine rather than finishing the activity.
                throw e
            } catch (e: Throwable) {
                // Any other setup failure closes the host activity, because the screen cannot work
                // without both layers.
                activity?.finish()
            }
        }
    }

    override fun loadData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.e_fragment_add
    }


    //**********************************************************************
    //************************res init method***********************
    //**********************************************************************
    suspend fun initEditorView() {
        // If the arguments are missing, the method returns after this line with no editor view,
        // and later handlers then do nothing through their safe calls.
        inputBitmap = BitmapCache.inputBitmap
        val arguments = arguments ?: return
        val imageUri: Uri? = arguments.getParcelable("image_uri")

        // Decoding the Uri through the content resolver is blocking I/O, so it runs on the IO
        // dispatcher and the result comes back to the calling context.
        overlayBitmap = withContext(Dispatchers.IO) {
            imageUri?.let { MediaStore.Images.Media.getBitmap(requireContext().contentResolver, it) }
        }

        // If either bitmap fails the isUseful check, the activity is finished, and no editor or
        // layers are built.
        if (!inputBitmap.isUseful() || !overlayBitmap.isUseful()) {
            activity?.finish()
            return
        }

        overlayBitmap = BitmapUtil.scaleToLimit(overlayBitmap)

        inputBitmap?.let { inputBitmap ->
            editorView = EditorView(requireContext(), inputBitmap, projectPath)

            // Both observers have empty bodies; they only subscribe to the undo and redo stacks
            // with the fragment as lifecycle owner.
            editorView?.undoStackLiveData?.observe(this, Observer {
            })

            editorView?.redoStackLiveData?.observe(this, Observer {
            })

            requireView().findViewById<FrameLayout>(R.id.fl_editor).addView(
                editorView, ConstraintLayout.LayoutParams.MATCH_PARENT,
                ConstraintLayout.LayoutParams.MATCH_PARENT
            )

            // The order of addLayer matters: the background goes in first and the overlay second,
            // which puts the overlay at index 1, where every other method looks for it.
            editorView?.addLayer(
                BackgroundLayer(
                    editorView!!,
                    inputBitmap
                ).init()
            )
            editorView?.addLayer(
                AddLayer(
                    editorView!!,
                    overlayBitmap!!
                ).init()
            )
            // After locking the view, the starting two-layer state goes to addStepItem with false,
            // the same flag most edits here pass.
            editorView?.isLocked = true
            editorView?.addStepItem(editorView?.layers, false)
        }

    }

    /**
     * Wires the toolbar. Child back and done both return to the function list the same way, and
     * the back arrow goes through onBackPressed.
     */
    private fun initTopView() {
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
            onBackPressed()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_child_back).setOnClickListener {
            currentFun = FUN_MAIN
            switchToParent()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener {
            // Export places the composed result in BitmapCache.outputBitmap and returns RESULT_OK,
            // so the caller reads the image from the cache and not from an Intent.
            BitmapCache.outputBitmap = editorView?.buildBitmap()
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_done).setOnClickListener {
            currentFun = FUN_MAIN
            switchToParent()
        }

        requireView().findViewById<AppCompatImageView>(R.id.iv_undo).setOnClickListener {
            editorView?.undo()
        }
        requireView().findViewById<AppCompatImageView>(R.id.iv_redo).setOnClickListener {
            editorView?.redo()
        }
    }

    /**
     * The single seek bar is shared. In mask mode it controls the current brush's size, feather or
     * alpha, chosen by maskOption; otherwise it controls the selected layer's paint alpha.
     */
    private fun initSeekBar() {
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
            .setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(greatSeekBar: GreatSeekBar?, progressInt: Int, fromUser: Boolean) {
                    val progress = progressInt.toFloat()
                    when (currentFun) {
                        // layer mode 3 is the eraser, 4 the restore brush
                        FUN_MASK -> when (maskOption) {
                            // Size is passed through unscaled, so progress 30 gives a brush size
                            // of 30.
                            0 -> {
                                when (editorView?.selectedLayer?.mode) {
                                    3 -> {
                                        editorView?.maskEraserSize = progress
                                    }
                                    4 -> {
                                        editorView?.maskRestoreSize = progress
                                    }
                                }
                                editorView?.refresh()
                            }
                            // Feather is progress times 0.4, so 50 gives 20 and 100 gives 40;
                            // updateSeekBarProgress multiplies by 2.5 to turn it back into a
                            // position.
                            1 -> {
                                when (editorView?.selectedLayer?.mode) {
                                    3 -> {
                                        editorView?.maskEraserFeather = progress * 0.4f
                                    }
                                    4 -> {
                                        editorView?.maskRestoreFeather = progress * 0.4f
                                    }
                                }

                                editorView?.refresh()
                            }
                            // Alpha maps the 0 to 100 progress onto 0 to 255; progress 50 gives
                            // 127.5. There is no case for 2, because the offset option in the
                            // popup only closes it.
                            3 -> {
                                when (editorView?.selectedLayer?.mode) {
                                    3 -> {
                                        editorView?.maskEraserAlpha = progress * 2.55f
                                    }
                                    4 -> {
                                        editorView?.maskRestoreAlpha = progress * 2.55f
                                    }
                                }
                                editorView?.refresh()
                            }
                        }
                        else -> {
                            // Outside mask mode, progress 40 becomes paint alpha 102 (40 × 2.55 =
                            // 102.0), and every progress change sends the layers to addStepItem.
                            // Nothing happens when no layer is selected.
                            editorView?.selectedLayer?.layerPaint?.let { paint ->
                                paint.alpha = (progress * 2.55f).toInt()
                                editorView?.addStepItem(editorView?.layers, false)
                            }
                        }
                    }

                }

                override fun onStartTrackingTouch(greatSeekBar: GreatSeekBar?) {
                }

                override fun onStopTrackingTouch(greatSeekBar: GreatSeekBar?) {
                }
            })

        // Starts at 100, which the alpha branch turns into 255, full opacity.
        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(100f)
    }

    /**
     * Wires the mask tools. The mask button toggles between showMask and exitMask according to
     * currentFun, and the tool buttons set the selected layer's mode before updateSeekBarProgress,
     * which shows the value stored for that mode.
     */
    private fun initMask() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_auto).visibility = View.VISIBLE

        requireView().findViewById<AppCompatImageView>(R.id.iv_mask).setOnClickListener {
            context?.analysis(R.string.anal_add_1)
            if (currentFun == FUN_MASK) {
                exitMask()
            } else {
                showMask()
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_options)
            .setOnClickListener {
                // pendingFlag is the only thing that decides whether a tap opens or closes the
                // popup. The popup's dismiss listener clears it unless a touch is still in
                // progress.
                if (!pendingFlag) {
                    openOptWindow()
                } else {
                    closeOptWindow()
                }
            }
        requireView().findViewById<ConstraintLayout>(R.id.cl_auto).setOnClickListener {
            requireContext().analysis(R.string.anal_add_2)
            // The auto tool hides the options row, because size, feather and alpha are set only
            // for the eraser and restore modes.
            editorView?.selectedLayer?.mode = EditorView.MODE_MASK_AUTO_MAGIC_WAND
            requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                View.GONE
            updateSeekBarProgress()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).setOnClickListener {
            context?.analysis(R.string.anal_add_3)
            // eraser mode
            editorView?.selectedLayer?.mode = Layer.MODE_MASK_ERASER
            requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                View.VISIBLE
            updateSeekBarProgress()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_restore).setOnClickListener {
            context?.analysis(R.string.anal_add_4)
            // restore mode
            editorView?.selectedLayer?.mode = Layer.MODE_MASK_RESTORE
            requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                View.VISIBLE
            updateSeekBarProgress()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_reverse).setOnClickListener {
            context?.analysis(R.string.anal_add_5)
            // Reverse and shape do nothing when no layer is selected; otherwise they change that
            // layer's mask and redraw.
            val layer = editorView?.selectedLayer ?: return@setOnClickListener
            layer.reverseMask()
            editorView?.refresh()
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).setOnClickListener {
            context?.analysis(R.string.anal_add_7)
            val layer = editorView?.selectedLayer ?: return@setOnClickListener
            layer.maskToShape()
            editorView?.refresh()
        }
        // Eraser begins marked as the selected tool.
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).isSelected = true
    }

    /**
     * Enters mask mode. It selects the overlay layer, remembers the open function in previousFun
     * so exitMask can go back to it, shows the mask panels and hides undo and redo while masking.
     */
    fun showMask() {
        context?.analysis(R.string.anal_add_2)

        requireView().apply {
            // deselect a previously active eraser or restore tool
            when {
                findViewById<AppCompatImageView>(R.id.iv_eraser).isSelected -> {
                    findViewById<AppCompatImageView>(R.id.iv_eraser).performClick()
                }
                findViewById<AppCompatImageView>(R.id.iv_restore).isSelected -> {
                    findViewById<AppCompatImageView>(R.id.iv_restore).performClick()
                }
            }
        }

        // Selecting layers[1] makes selectedLayer the overlay, so the seek bar listener, which
        // reads selectedLayer, and updateSeekBarProgress, which reads layers[1], look at the same
        // layer's mode.
        editorView?.let { it.selectLayer(it.layers?.get(1)) }
        previousFun = currentFun
        currentFun = FUN_MASK
        requireView().findViewById<AppCompatImageView>(R.id.iv_mask)
            .setImageResource(R.drawable.e_ic_mask_select)

        requireView().findViewById<ConstraintLayout>(R.id.cl_mask).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.iv_redo).visibility =
            View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.iv_undo).visibility =
            View.GONE
        requireView().findViewById<FrameLayout>(R.id.fl_mask).visibility = View.VISIBLE
        editorView?.currFun = EditorView.Fun.MASK

        updateSeekBarProgress()
    }

    /**
     * Reverses showMask: it restores the previous function and the default editor mode, brings
     * back undo and redo, and sends the layers to addStepItem after masking ends.
     */
    fun exitMask() {
        context?.analysis(R.string.anal_add_3)
        currentFun = previousFun
        requireView().findViewById<AppCompatImageView>(R.id.iv_mask)
            .setImageResource(R.mipmap.e_ic_mask_normal)

        requireView().findViewById<ConstraintLayout>(R.id.cl_mask).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
            View.GONE
        requireView().findViewById<AppCompatImageView>(R.id.iv_redo).visibility =
            View.VISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.iv_undo).visibility =
            View.VISIBLE
        requireView().findViewById<FrameLayout>(R.id.fl_mask).visibility = View.GONE
        editorView?.currFun = EditorView.Fun.DEFAULT

        updateSeekBarProgress()
        editorView?.addStepItem(editorView?.layers, false)

    }

    /**
     * Lays out the function list in a five-column grid, and each tap goes through updateFunMenu.
     */
    private fun initFunList() {
        requireView().findViewById<RecyclerView>(R.id.rv_add_fun).let {
            it.layoutManager = GridLayoutManager(context, 5)
            funAdapter =
                AddFunAdapter(R.layout.e_rv_item_add_fun, viewModel.getFunList().toMutableList())
            funAdapter?.setOnItemClickListener { _, _, position ->
                this.position = position
                updateFunMenu()
            }
            requireView().findViewById<RecyclerView>(R.id.rv_add_fun).adapter = funAdapter
        }
    }

    /**
     * The blend list needs both bitmaps, because viewModel.getBlendModes builds its entries from
     * them.
     */
    private fun initBlendList() {
        val layoutManager = LinearLayoutManager(requireContext(), RecyclerView.HORIZONTAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_blend).layoutManager = layoutManager

        if (inputBitmap != null && overlayBitmap != null) {
            blendAdapter = BlendAdapter(
                R.layout.e_editor_crop_rv_material_item,
                viewModel.getBlendModes(inputBitmap!!, overlayBitmap!!).toMutableList()
            )
        }
        // A tap takes the entry's xfermode, turns it into an int with BlendUtil.modeToInt and
        // stores that on the overlay layer. Entries with no xfermode are ignored.
        blendAdapter?.setOnItemClickListener { _, _, position ->
            val blendMode =
                blendAdapter?.getItem(position)?.xfermode ?: return@setOnItemClickListener
            val layer = editorView?.layers?.get(1) as AddLayer
            layer.blendMode = BlendUtil.modeToInt(blendMode)
            editorView?.addStepItem(editorView?.layers, false)
        }

        requireView().findViewById<RecyclerView>(R.id.rv_blend).adapter = blendAdapter
        // Starts with the first blend entry highlighted. updateFunMenu re-selects the layer's
        // current mode each time the blend panel opens.
        blendAdapter?.select(0, requireView().findViewById<RecyclerView>(R.id.rv_blend))
    }


    /**
     * Wires the transform tools. Each of them works on the overlay at layers[1].
     */
    private fun initConvert() {
        // The view's own isSelected flag tracks whether perspective editing is on.
        requireView().findViewById<ConstraintLayout>(R.id.cl_perspective).setOnClickListener {
            requireContext().analysis(R.string.anal_add_9)
            val addLayer = editorView?.layers?.get(1) as AddLayer
            editorView?.setCurrLayer(addLayer)
            val isSelected = it.isSelected
            // When the user switches perspective off, the layer's points are reset and the layers
            // go to addStepItem before perspective is stopped. The point reset is also what
            // switchToParent triggers when it clicks this view.
            if (isSelected) {
                addLayer.resetPoint()
                editorView?.addStepItem(editorView?.layers, false)
            }
            editorView?.setStart(!isSelected)
            editorView?.addPerspectiveStepItem(editorView?.layers)
            editorView?.refresh()
            // Analytics show which way the toggle went: anal_add_11 when entering perspective and
            // anal_add_10 when leaving.
            it.isSelected = !isSelected
            if (it.isSelected) {
                requireContext().analysis(R.string.anal_add_11)
            } else {
                requireContext().analysis(R.string.anal_add_10)
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.cl_h_flip).setOnClickListener {
            requireContext().analysis(R.string.anal_add_9)
            val addLayer = editorView?.layers?.get(1) as AddLayer
            editorView?.setCurrLayer(addLayer)
            addLayer.horizontalFlip()
            editorView?.addStepItem(editorView?.layers, false)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_v_flip).setOnClickListener {
            requireContext().analysis(R.string.anal_add_9)
            val addLayer = editorView?.layers?.get(1) as AddLayer
            editorView?.setCurrLayer(addLayer)
            addLayer.verticalFlip()
            editorView?.addStepItem(editorView?.layers, false)
        }

        requireView().findViewById<ConstraintLayout>(R.id.cl_rotate).setOnClickListener {
            requireContext().analysis(R.string.anal_add_9)
            val addLayer = editorView?.layers?.get(1) as AddLayer
            // The centre point is set before each 90-degree rotation, so four taps make a full
            // turn.
            addLayer.setCenterPoint()
            addLayer.rotate(90.0f)
            editorView?.addStepItem(editorView?.layers, false)
        }
    }

    /**
     * True while the editor canvas or the seek bar is being dragged. The popup's dismiss listener
     * uses it to decide whether to clear pendingFlag.
     */
    fun isTouching(): Boolean {
        return editorView?.touching == true ||
                view?.findViewById<GreatSeekBar>(R.id.seek_bar)?.touching == true
    }

    var optWindow: PopupWindow? = null
    /**
     * Builds a new popup on each open. Of its rows, only size, feather and alpha are left visible,
     * and each of them sets maskOption, refreshes the seek bar and closes the popup.
     */
    fun openOptWindow() {
        val inflate = LayoutInflater.from(requireContext())
            .inflate(R.layout.e_window_pop_opt, null)
        inflate.findViewById<ConstraintLayout>(R.id.cl_size)
            .setOnClickListener {
                maskOption = 0
                updateSeekBarProgress()
                closeOptWindow()
            }
        inflate.findViewById<ConstraintLayout>(R.id.cl_feather)
            .setOnClickListener {
                maskOption = 1
                updateSeekBarProgress()
                closeOptWindow()
            }
        val cl_offset = inflate.findViewById<ConstraintLayout>(R.id.cl_offset)
        cl_offset.setOnClickListener {
            closeOptWindow()
        }

        val cl_alpha = inflate.findViewById<ConstraintLayout>(R.id.cl_alpha)
        cl_alpha.setOnClickListener {
            maskOption = 3
            updateSeekBarProgress()
            closeOptWindow()
        }

        val cl_tol = inflate.findViewById<ConstraintLayout>(R.id.cl_tol)
        val cl_blur = inflate.findViewById<ConstraintLayout>(R.id.cl_blur)
        val cl_trans = inflate.findViewById<ConstraintLayout>(R.id.cl_trans)
        cl_offset.visibility = View.GONE
        cl_tol.visibility = View.GONE
        cl_blur.visibility = View.GONE
        cl_trans.visibility = View.GONE

        // Passing 0 for both specs means MeasureSpec.UNSPECIFIED, so the popup is sized to fit its
        // content.
        inflate.measure(0, 0)
        val measuredWidth: Int = inflate.measuredWidth
        val measuredHeight: Int = inflate.measuredHeight

        optWindow = PopupWindow(inflate, measuredWidth, measuredHeight).apply {
            isOutsideTouchable = true
            isFocusable = true
            setBackgroundDrawable(BitmapDrawable())
            // If the popup closes while a drag is in progress, pendingFlag stays true, so the next
            // tap on the options row calls closeOptWindow rather than opening a new popup.
            setOnDismissListener {
                if (!isTouching())
                    pendingFlag = false
                requireView().findViewById<AppCompatImageView>(R.id.iv_mask)
                    .setImageResource(R.drawable.e_ic_mask_select)
            }
        }
        // A negative offset puts the popup above the options row. With a 120 px row and a 300 px
        // popup, the offset is -420. In RTL layouts no offset is applied.
        var offsetY = -(requireView().findViewById<ConstraintLayout>(R.id.cl_options).height + inflate.measuredHeight)
        if (AppUtil.isRtl()) {
            offsetY = 0
        }
        optWindow?.showAsDropDown(
            requireView().findViewById<ConstraintLayout>(R.id.cl_options),
            0,
            offsetY,
            Gravity.CENTER
        )
        pendingFlag = true
    }

    /**
     * Only dismisses the popup; the dismiss listener set in openOptWindow then clears pendingFlag.
     */
    fun closeOptWindow() {
        optWindow?.dismiss()
    }

    //**********************************************************************
    //************************common method***********************
    //**********************************************************************
    fun setTopViewVisible(isMain: Boolean) {
        if (isMain) {
            requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_export).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_child_back).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_done).visibility = View.GONE
        } else {
            requireView().findViewById<ImageView>(R.id.iv_back).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_export).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_child_back).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.iv_done).visibility = View.VISIBLE
        }
    }

    /**
     * Hides the seek bar, the options row and the mask button. The first branch of onBackPressed
     * shows these same three views again.
     */
    fun hideSeekBar() {
        view?.findViewById<GreatSeekBar>(R.id.seek_bar)?.let { it.isGone = true }
        view?.findViewById<ConstraintLayout>(R.id.cl_options)?.let { it.isGone = true }
        view?.findViewById<AppCompatImageView>(R.id.iv_mask)?.let { it.isGone = true }
    }

    /**
     * Goes back to the function list. It does not touch currentFun, so callers set that
     * themselves.
     */
    fun switchToParent() {
        setTopViewVisible(true)
        requireView().findViewById<ConstraintLayout>(R.id.cl_add_fun).visibility =
            View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.cl_blend).visibility =
            View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_convert).visibility =
            View.GONE
        // leave perspective mode when going back to the function list
        if (view?.findViewById<ConstraintLayout>(R.id.cl_perspective)?.isSelected == true) {
            // A click on the active perspective toggle runs its listener, which resets the points
            // and turns perspective editing off.
            view?.findViewById<ConstraintLayout>(R.id.cl_perspective)?.performClick()
        }
    }

    /**
     * Moves the seek bar to match the current value, undoing the scaling done in
     * onProgressChanged. With no editor view it falls back to 0 for size, 20 for feather (position
     * 50) and 255 for alpha (position 100).
     */
    fun updateSeekBarProgress() {
        when (currentFun) {
            FUN_MASK -> {
                // layer mode 3 is the eraser, 4 the restore brush
                when (maskOption) {
                    0 -> {
                        // Nothing is moved for any mode other than 3 or 4, such as the auto tool.
                        when (editorView?.layers?.get(1)?.mode) {
                            3 -> {
                                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                                    .setProgress(editorView?.maskEraserSize ?: 0f)
                            }
                            4 -> {
                                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                                    .setProgress(editorView?.maskRestoreSize ?: 0f)
                            }
                        }
                    }
                    1 -> {
                        when (editorView?.layers?.get(1)?.mode) {
                            3 -> {
                                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                                    .setProgress((editorView?.maskEraserFeather ?: 20.0f) * 2.5f)
                            }
                            4 -> {
                                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                                    .setProgress((editorView?.maskRestoreFeather ?: 20.0f) * 2.5f)
                            }
                        }
                    }
                    3 -> {
                        when (editorView?.layers?.get(1)?.mode) {
                            3 -> {
                                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                                    .setProgress((editorView?.maskEraserAlpha ?: 255f) / 2.55f)
                            }
                            4 -> {
                                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                                    .setProgress((editorView?.maskRestoreAlpha ?: 255f) / 2.55f)
                            }
                        }
                    }
                }
            }
            else -> {
                // Outside mask mode, the position is the overlay paint's alpha divided by 2.55, so
                // alpha 102 puts the bar at 40.
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(
                    ((editorView?.layers?.get(1)?.layerPaint?.alpha?.toFloat()
                        ?: 255f) / 2.55f)
                )
            }
        }
    }

    /**
     * Crop, adjust and filter are handed to separate activities. The overlay goes through
     * BitmapCache.inputBitmap as a copy, so the other screen never holds the layer's own bitmap.
     * Blend and convert only switch panels inside this screen.
     */
    fun updateFunMenu() {
        when (position) {
            FUN_CROP -> {
                // When there is no host activity to launch from, the tap is ignored.
                if (activity == null) return
                currentFun = FUN_CROP
                BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.get(1)?.bitmap)
                CropActivity.startActivityForResult(
                    this@AddFragment, Intent(
                        context,
                        CropActivity::class.java
                    ).apply {
                        putExtra("level", 2)
                    }, REQUEST_CODE_ADD_TO_CROP)
            }
            FUN_ADJUST -> {
                if (activity == null) return
                currentFun = FUN_ADJUST
                // Adjust begins from the layer's sourceBitmap and its saved adjustParams, while
                // crop and filter take the current bitmap.
                BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.get(1)?.sourceBitmap)
                ParamsCache.adjustParams = editorView?.layers?.get(1)?.adjustParams
                AdjustActivity.startActivityForResult(
                    this@AddFragment, Intent(
                        context,
                        AdjustActivity::class.java
                    ).apply {
                        putExtra("level", 1)
                    }, REQUEST_CODE_ADD_TO_ADJUST)
            }
            FUN_FILTER -> {
                if (activity == null) return
                currentFun = FUN_FILTER
                BitmapCache.inputBitmap = BitmapUtil.copy(editorView?.layers?.get(1)?.bitmap)
                FilterActivity.startActivityForResult(
                    this@AddFragment, Intent(
                        context,
                        FilterActivity::class.java
                    ).apply {
                        putExtra("level", 1)
                    }, REQUEST_CODE_ADD_TO_FILTER)
            }
            FUN_BLEND -> {
                context?.analysis(
                    R.string.anal_editor,
                    R.string.anal_add,
                    R.string.anal_double_exposure,
                    R.string.anal_page_open
                )
                currentFun = FUN_BLEND
                setTopViewVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.cl_add_fun).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_blend).visibility =
                    View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_convert).visibility =
                    View.GONE
                // Highlights the layer's current blend mode. Any layer that isn't an AddLayer is
                // mapped from -1.
                val index = BlendUtil.intToMode((editorView?.layers?.get(1) as? AddLayer)?.blendMode ?: -1)
                blendAdapter?.select(
                    index,
                    requireView().findViewById<RecyclerView>(R.id.rv_blend)
                )
            }
            FUN_CONVERT -> {
                context?.analysis(
                    R.string.anal_editor,
                    R.string.anal_add,
                    R.string.anal_convert,
                    R.string.anal_page_open
                )
                currentFun = FUN_CONVERT
                setTopViewVisible(false)
                requireView().findViewById<ConstraintLayout>(R.id.cl_add_fun).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_blend).visibility =
                    View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_convert).visibility =
                    View.VISIBLE
            }
        }
    }

    /**
     * Only RESULT_OK is handled. Each branch reads the edited bitmap from BitmapCache.outputBitmap
     * and applies it to the overlay layer, and nothing changes if the cache is empty.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_CODE_ADD_TO_ADJUST -> {
                    // Adjust needs both the params and the bitmap. It replaces the displayed
                    // bitmap and keeps the params, so a later adjust pass can start again from the
                    // source, and it is the only branch that passes true to addStepItem.
                    val adjustParams = ParamsCache.adjustParams
                    if (adjustParams != null) {
                        val bitmap = BitmapCache.outputBitmap
                        if (bitmap != null) {
                            val currentLayer = editorView?.layers?.get(1) as? AddLayer
                            currentLayer?.updateBitmap(bitmap)
                            currentLayer?.adjustParams?.set(adjustParams)
                            editorView?.addStepItem(editorView?.layers, true)
                        }
                    }
                }
                REQUEST_CODE_ADD_TO_FILTER -> {
                    // A filter result counts only when the Intent carries add_step set to true.
                    // The filtered image becomes the new source, and the adjust params go back to
                    // their defaults.
                    if (data?.getBooleanExtra("add_step", false) == true) {
                        val bitmap = BitmapCache.outputBitmap
                        if (bitmap != null) {
                            val currentLayer = editorView?.layers?.get(1) as? AddLayer
                            currentLayer?.updateSourceBitmap(bitmap)
                            currentLayer?.adjustParams?.set(
                                AdjustParams()
                            )
                            editorView?.addStepItem(editorView?.layers, false)
                        }
                    }
                }
                REQUEST_CODE_ADD_TO_CROP -> {
                    val bitmap = BitmapCache.outputBitmap
                    if (bitmap != null) {
                        val currentLayer = editorView?.layers?.get(1) as? AddLayer
                        // Cropping also replaces the source, which means any earlier adjust params
                        // no longer fit it and are reset.
                        currentLayer?.updateSourceBitmap(bitmap)
                        currentLayer?.adjustParams?.set(
                            AdjustParams()
                        )
                        editorView?.addStepItem(editorView?.layers, false)
                    }
                }
            }
        }
    }

    /**
     * Handles the most specific state first: an open child fragment, then mask mode, then any open
     * sub-function, and only then leaves the screen.
     */
    override fun onBackPressed() {
        when {
            childFragmentManager.backStackEntryCount >= 1 -> {
                val selectedLayer = editorView?.selectedLayer
                // Before the child fragment is popped, its shape is turned back into a mask. The
                // views hidden by hideSeekBar are shown again, and the eraser is re-selected.
                selectedLayer?.shapeToMask()
                editorView?.refresh()
                view?.findViewById<GreatSeekBar>(R.id.seek_bar)?.let { it.isVisible = true }
                view?.findViewById<ConstraintLayout>(R.id.cl_options)?.let { it.isVisible = true }
                view?.findViewById<AppCompatImageView>(R.id.iv_mask)?.let { it.isVisible = true }
                view?.findViewById<ConstraintLayout>(R.id.cl_eraser)?.performClick()

                childFragmentManager.popBackStack()
            }
            currentFun == FUN_MASK -> {
                exitMask()
            }
            currentFun != FUN_MAIN -> {
                // The child back button's listener sets currentFun to FUN_MAIN and goes back to
                // the function list.
                requireView().findViewById<AppCompatImageView>(R.id.iv_child_back).performClick()
            }
            else -> {
                context?.analysis(
                    R.string.anal_editor,
                    R.string.anal_add,
                    R.string.anal_page_close
                )
                // Leaving without export clears BitmapCache.outputBitmap, so no result image
                // remains in the cache.
                BitmapCache.outputBitmap = null
                activity?.finish()
            }
        }
    }

    override fun onDestroyView() {
        // The project folder is cleared and the bitmaps are released before super.onDestroyView.
        // The garbage-collection request runs on a pool thread so it doesn't hold up the main
        // thread.
        editorView?.clearProject()
        ThreadPoolUtil.execute { System.gc() }
        release()
        super.onDestroyView()
    }

    /**
     * inputBitmap is the object that was read from BitmapCache.inputBitmap during setup. If the
     * cache still holds that same object, recycling it here makes the cached bitmap unusable too.
     */
    fun release() {
        inputBitmap?.recycle()
        inputBitmap = null
        overlayBitmap?.recycle()
        overlayBitmap = null
        editorView?.release()
    }

}
