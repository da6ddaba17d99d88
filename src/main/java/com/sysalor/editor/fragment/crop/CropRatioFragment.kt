/*
 * Sets up an image crop screen: the input URI from the arguments is measured by decoding only its
 * bounds, then shown in EditorCrop with an output URI taken from CropViewModel. Frame resizes and
 * zoom events both feed setTitleSize, which keeps the width and height labels in sync with the
 * crop. Tapping an item in the horizontal ratio list changes the crop's aspect ratio. Confirm
 * saves the crop, hands the resulting URI to saveListener and goes back, and the loading view is
 * hidden again after every load or save outcome.
 */
package com.sysalor.editor.fragment.crop

import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.editor.R
import com.sysalor.editor.adapter.crop.CropRatioAdapter
import com.sysalor.editor.bean.CropCustomAspectBean
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.crop.EditorCrop
import com.sysalor.editor.viewmodel.CropViewModel
import com.yalantis.ucrop.view.TransformImageView
import kotlin.math.ceil
import timber.log.Timber

class CropRatioFragment : BaseFragment() {

    companion object {
        const val INPUT_IMAGE_URI = "inputImageUri"

        fun newInstance(): CropRatioFragment {
            return CropRatioFragment()
        }

        /**
         * Only this overload supplies the URI; without it initView never creates editorCrop, so
         * the label, confirm and ratio taps do nothing to a crop.
         */
        fun newInstance(inputImageUri: Uri): CropRatioFragment {
            val fragment = CropRatioFragment()
            val args = Bundle()
            args.putParcelable(INPUT_IMAGE_URI, inputImageUri)
            fragment.arguments = args
            return fragment
        }
    }

    private val cropViewModel: CropViewModel by viewModels()

    private var editorCrop: EditorCrop? = null

    private var inputUri: Uri? = null

    /**
     * Starts as a no-op; assign it before confirm is tapped or the saved URI is dropped.
     */
    var saveListener: ((Uri) -> Unit) = {}

    private var ratioAdapter: CropRatioAdapter? = null

    /**
     * Placeholder of 100 x 100 until the real bounds are decoded; these become the first two
     * values of CropCustomAspectBean.
     */
    private var imageSize = intArrayOf(100, 100)

    override fun getLayoutId(): Int = R.layout.e_fragment_crop_ratio

    override fun initView(rootView: View) {
        inputUri = arguments?.getParcelable(INPUT_IMAGE_URI)
        inputUri?.let { uri ->
            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            val inputStream = context?.contentResolver?.openInputStream(uri)
            BitmapFactory.decodeStream(inputStream, null, options)
            options.inJustDecodeBounds = false
            inputStream?.close()
            imageSize = intArrayOf(options.outWidth, options.outHeight)
            // requireView throws unless the fragment's view already exists, so initView must run
            // after the view is created.
            editorCrop = EditorCrop(requireView().findViewById(R.id.crop_view)).apply {
                setShowCropFrame(true)
                setShowCropGrid(true)
                resetAspectRatio()
                setDimmedColor(ContextCompat.getColor(requireContext(), R.color.e_color_801B1C21))
                setSizeChangeListener { w, h ->
                    setTitleSize(w, h)
                }
                setTransformImageListener(object : TransformImageView.TransformImageListener {
                    override fun onRotate(currentAngle: Float) {
                    }

                    // Re-reads getSize on every scale so the labels follow zooming as well as
                    // frame resizes.
                    override fun onScale(currentScale: Float) {
                        editorCrop?.getSize()?.let {
                            setTitleSize(it[0], it[1])
                        }
                    }

                    // Loading was started by setImageUri below; either outcome hides the loading
                    // view.
                    override fun onLoadComplete() {
                        this@CropRatioFragment.view?.findViewById<View>(R.id.view_loading)?.isGone = true
                    }

                    override fun onLoadFailure(e: Exception) {
                        this@CropRatioFragment.view?.findViewById<View>(R.id.view_loading)?.isGone = true
                        Timber.d(e)
                    }

                })
            }
            // The second URI comes from the view model and is passed alongside the input image.
            editorCrop?.setImageUri(
                uri,
                cropViewModel.createCropOutputImageUri()
            )
        }

        // The set-ratio panel starts hidden.
        requireView().findViewById<View?>(R.id.cl_crop_set_ratio)?.isGone = true
        requireView().findViewById<AppCompatTextView?>(R.id.tv_ratio_w)?.run {
            setOnClickListener {
                // Returns early while no crop view exists, so no bean is built.
                val size = editorCrop?.getSize() ?: return@setOnClickListener
                val cropCenterBean = CropCustomAspectBean(
                    imageSize[0],
                    imageSize[1],
                    size[0],
                    size[1],
                    if (this.id == requireView().findViewById<TextView?>(R.id.tv_ratio_w)?.id) {
                        1
                    } else {
                        2
                    },
                    editorCrop?.isFixedCropMode ?: false,
                    editorCrop?.targetAspectRatio() ?: 1f,
                )
            }
        }
        requireView().findViewById<AppCompatTextView?>(R.id.tv_ratio_h)?.run {
            setOnClickListener {
                val size = editorCrop?.getSize() ?: return@setOnClickListener
                val cropCenterBean = CropCustomAspectBean(
                    imageSize[0],
                    imageSize[1],
                    size[0],
                    size[1],
                    if (this.id == requireView().findViewById<TextView?>(R.id.tv_ratio_w)?.id) {
                        1
                    } else {
                        2
                    },
                    editorCrop?.isFixedCropMode ?: false,
                    editorCrop?.targetAspectRatio() ?: 1f
                )
            }
        }
        requireView().findViewById<AppCompatImageView?>(R.id.iv_back)?.run {
            setOnClickListener {
                activity?.run {
                    onBackPressed()
                }
            }
        }
        requireView().findViewById<AppCompatImageView?>(R.id.iv_confirm)?.run {
            setOnClickListener {
                // Shown before saving starts; both the success and failure callbacks hide it
                // again.
                requireView().findViewById<View?>(R.id.view_loading)?.isGone = false
                editorCrop?.saveImage(BitmapCache.getBitmapCompressFormat(), {
                    saveListener(it)
                    activity?.run {
                        onBackPressed()
                    }
                    // Uses view? rather than requireView because onBackPressed may already have
                    // removed this fragment's view.
                    view?.findViewById<View>(R.id.view_loading)?.isGone = true
                }, {
                    view?.findViewById<View>(R.id.view_loading)?.isGone = true
                    Timber.d(it)
                })
            }
        }
        // A mutable copy of the view model's list, or a null list if cropRatioLists is null, is
        // what the adapter receives.
        ratioAdapter = CropRatioAdapter(cropViewModel.cropRatioLists?.toMutableList())
        requireView().findViewById<RecyclerView?>(R.id.crop_ratio_recycler_view)?.run {
            layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
            adapter = ratioAdapter
        }
        ratioAdapter?.setOnItemClickListener { adapter, view, position ->
            val item = ratioAdapter?.getItem(position)
            // Items with itemType 11 are ignored; every other tap clears the max size first, even
            // when its cropType matches no branch.
            if (item?.itemType != 11) {
                editorCrop?.clearMaxSize()
                when (item?.cropType) {
                    // cropType 0 frees the ratio and marks only this row as selected.
                    0 -> {
                        editorCrop?.resetAspectRatio()
                        // 单选
                        ratioAdapter?.singleSelect(
                            position,
                            requireView().findViewById(R.id.crop_ratio_recycler_view)
                        )
                    }

                    // cropType 1 applies the ratio the item computes from its isSelect state, then
                    // moves the single selection to this row.
                    1 -> {
                        editorCrop?.setCropAspectRatio(
                            item.getAspectRatio(item.isSelect),
                            4
                        )
                        ratioAdapter?.singleSelect(
                            position,
                            requireView().findViewById(R.id.crop_ratio_recycler_view)
                        )
                    }
                }
            }
        }
    }

    // Shows the current crop size in pixels
    private fun setTitleSize(width: Int, height: Int) {
        // Width and height are already whole numbers, so a 1080 x 720 crop reads "1080px" and
        // "720px".
        view?.findViewById<AppCompatTextView>(R.id.tv_ratio_w)?.text =
            "${ceil(width.toFloat()).toInt()}px"
        view?.findViewById<AppCompatTextView>(R.id.tv_ratio_h)?.text =
            "${ceil(height.toFloat()).toInt()}px"
    }

    override fun loadData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
