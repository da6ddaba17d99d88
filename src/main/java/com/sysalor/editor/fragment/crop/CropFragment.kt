/*
 * Shows an image in a uCrop-based cropper, lets the user pick aspect ratios, and either exports
 * the cropped result or returns it to the host activity. The source bitmap comes from
 * BitmapCache.inputBitmap or from the intent URI. It is written to a PNG under filesDir/crop, and
 * the cropper is given that file and an output file URI. The ratio list drives EditorCrop through
 * the adapter's click listener. The loading view doubles as a busy flag: it is visible during
 * setup and export, and back presses are ignored while it shows.
 */
package com.sysalor.editor.fragment.crop

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.ad.fromOtherApp
import com.sysalor.editor.adapter.crop.CropRatioAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.crop.EditorCrop
import com.sysalor.editor.viewmodel.CropViewModel
import com.yalantis.ucrop.view.UCropView
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CropFragment : BaseFragment() {
    companion object {
        /**
         * level is stored in the arguments bundle rather than a field, so it survives fragment
         * recreation; initView reads it back with a default of 0.
         */
        fun newInstance(level: Int = 0): CropFragment {
            val cutoutFragment = CropFragment()
            val bundle = Bundle()
            bundle.putInt("level", level)
            cutoutFragment.arguments = bundle
            return cutoutFragment
        }
    }

    private val viewModel by viewModels<CropViewModel>()

    var cropRatioAdapter: CropRatioAdapter? = null

    /**
     * Stays null until an input bitmap is available, so every use goes through a safe call and
     * ratio taps or export before loading do nothing.
     */
    var editorCrop: EditorCrop? = null

    var level = 0

    override fun getLayoutId() = R.layout.e_fragment_crop

    override fun initView(rootView: View) {
        level = arguments?.getInt("level", 0) ?: 0
        requireView().findViewById<AppCompatImageView>(R.id.iv_back).run {
            // 0, 1 and 2 pick the back icon; any other level keeps the layout's own icon.
            when (level) {
                0 -> setImageResource(R.drawable.e_ic_white_back_2)
                1 -> setImageResource(R.drawable.e_editor_gray_back_2)
                2 -> setImageResource(R.drawable.e_ic_white_close)
            }
            setOnClickListener {
                // Clearing outputBitmap means this RESULT_OK carries no leftover crop from an
                // earlier session.
                BitmapCache.outputBitmap = null
                activity?.setResult(Activity.RESULT_OK)
                activity?.finish()
            }
        }
        requireView().findViewById<View>(R.id.iv_export).setOnClickListener {
            // Only level 1 logs the save-click analytics event.
            if (level == 1) {
                context?.analysis(R.string.anal_editor, R.string.anal_add, R.string.anal_crop, R.string.anal_save_click1)
            }

            // The loading view is hidden on the success path after decoding, or by either
            // permission callback that is not the grant path.
            view?.findViewById<View>(R.id.view_loading)?.isVisible = true
            PermissionServiceWrap.requestPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, {
                // On success the callback receives the URI of the saved PNG, which is decoded off
                // the main thread before being handed on.
                editorCrop?.saveImage(Bitmap.CompressFormat.PNG, {
                    lifecycleScope.launch {
                        val bitmap = withContext(Dispatchers.IO) {
                            BitmapUtil.decodeUri(requireContext(), it)
                        }
                        // When launched from another app, the bitmap goes to the export service
                        // with request code 10012; otherwise it is passed back through BitmapCache
                        // and the activity finishes.
                        if (fromOtherApp(requireActivity())) {
                            ExportServiceWrap.exportImage(requireActivity(), 10012, bitmap)
                        } else {
                            BitmapCache.outputBitmap = bitmap
                            activity?.setResult(Activity.RESULT_OK)
                            activity?.finish()
                        }
                        view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                    }
                }, {
                    // If saving fails, the activity still finishes with RESULT_OK but with no
                    // output bitmap.
                    BitmapCache.outputBitmap = null
                    activity?.setResult(Activity.RESULT_OK)
                    activity?.finish()
                })

            }, {
                view?.findViewById<View>(R.id.view_loading)?.isVisible = false
            }, {
                view?.findViewById<View>(R.id.view_loading)?.isVisible = false
            })

        }
        lifecycleScope.launch {
            // A cached bitmap takes precedence; the intent URI is decoded, with orientation
            // correction, only when the cache is empty. If neither yields a bitmap, the cropper is
            // never created.
            val inputBitmap = BitmapCache.inputBitmap ?: ImageMediaStoreUtil.getIntentUri(activity?.intent)?.let {
                withContext(Dispatchers.IO) {
                    BitmapUtil.decodeUriAndCorrectDirection(requireContext(), it)
                }
            }
            inputBitmap?.let { inputBitmap->
                editorCrop = EditorCrop(requireView().findViewById<UCropView>(R.id.crop_view))
                editorCrop?.setShowCropFrame(true)
                editorCrop?.setShowCropGrid(true)
                editorCrop?.resetAspectRatio()
                editorCrop?.setDimmedColor(Color.parseColor("#80121212"))
                // The file names are fixed, so each session overwrites the previous input and
                // output files.
                val cutPath = requireContext().filesDir.absolutePath + File.separator + "crop"
                view?.findViewById<View>(R.id.view_loading)?.isVisible = true
                launch(Dispatchers.IO) {
                    val inputFile = File(cutPath + File.separator + "crop_input" + ".png")
                    val srcUri = Uri.fromFile(inputFile)
                    val outFile = File(cutPath + File.separator + "crop_output" + ".png")
                    val outUri = Uri.fromFile(outFile)
                    // saveBitmap returns the written path; a null or empty path is treated as a
                    // failed write.
                    val path = BitmapUtil.saveBitmap(inputBitmap, inputFile.absolutePath)
                    withContext(Dispatchers.Main) {
                        view?.findViewById<View>(R.id.view_loading)?.isVisible = false
                        if (!path.isNullOrEmpty()) {
                            editorCrop?.setImageUri(srcUri, outUri)
                            // The cropper now reads the image from srcUri, so the in-memory bitmap
                            // is recycled here.
                            BitmapUtil.recycle(inputBitmap)
                        } else {
                            activity?.apply {
                                // A failed write shows the low-memory toast and closes the
                                // activity.
                                ToastUtil.longCenter(R.string.e_memory_low)
                                finish()
                            }
                        }
                    }
                }
            }
        }
        // The view model's ratio list is copied into a mutable list for the adapter; a null list
        // passes null.
        cropRatioAdapter = CropRatioAdapter(viewModel.cropRatioLists?.toMutableList())
        requireView().findViewById<RecyclerView>(R.id.rv_ratios).run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            cropRatioAdapter?.setOnItemClickListener(object : OnItemClickListener {
                override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                    val item = cropRatioAdapter?.getItem(position)
                    // Items whose itemType is 11 ignore taps entirely.
                    if (item?.itemType == 11) return
                    // Any previous max-size limit is cleared before the new ratio is applied.
                    editorCrop?.clearMaxSize()
                    // cropType 0 resets to the default ratio and cropType 1 applies the item's
                    // ratio for its current isSelect state. Any other cropType changes neither the
                    // ratio nor the selection.
                    if (item?.cropType == 0) {
                        editorCrop?.resetAspectRatio()
                        cropRatioAdapter?.singleSelect(position, requireView().findViewById(R.id.rv_ratios))
                    }else if (item?.cropType == 1) {
                        editorCrop?.setCropAspectRatio(item.getAspectRatio(item.isSelect), 4)
                        cropRatioAdapter?.singleSelect(position, requireView().findViewById(R.id.rv_ratios))
                    }
                }
            })
            adapter = cropRatioAdapter
        }
    }

    override fun loadData() {

    }

    override fun onBackPressed() {
        view?.findViewById<View>(R.id.view_loading)?.apply {
            // While loading is visible, the back press is swallowed so setup or export cannot be
            // interrupted.
            if (visibility == View.VISIBLE) {
                return
            }
        }
        super.onBackPressed()
    }

    /**
     * Lets the host forward size-change resets to the cropper; it does nothing before the cropper
     * exists.
     */
    fun cropViewResetSizeChange() {
        editorCrop?.resetSizeChange()
    }
}
