/*
 * Runs the crop editing screen. It shows the cached input bitmap in a GestureView and turns codes
 * from a child item fragment into flip, rotate, ratio or perspective actions. A LiveData bitmap is
 * the shared state: on its first value the observer builds the GestureView, and on later values it
 * resets the view's matrix and swaps the bitmap, so the ratio and perspective child screens
 * refresh the preview by posting new bitmaps. Child screens are stacked on the child back stack.
 * Back pops them one at a time; once only the item fragment is left, the edited result is handed
 * to the host as a step and the screen is hidden.
 */
package com.sysalor.editor.fragment.crop

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.editor.R
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.service.crop.wrap.CropWrap
import com.sysalor.editor.service.fragment.FragmentSwitchInterface
import com.sysalor.editor.view.crop.GestureView
import com.sysalor.editor.viewmodel.CropViewModel
import kotlinx.coroutines.delay

class CropMainFragment : BaseFragment(), View.OnClickListener {

    companion object {
        fun newInstance(): CropMainFragment = CropMainFragment().apply {
            arguments = Bundle()
        }
    }

    /**
     * Set only when the host context implements the interface; otherwise saving a step and hiding
     * the screen are skipped without error.
     */
    private var switchFragmentInterface: FragmentSwitchInterface? = null

    /**
     * Stays null until the observer receives a non-null bitmap, so every action that goes through
     * it with `?.` does nothing before then.
     */
    private var gestureView: GestureView? = null

    private val cropViewModel by viewModels<CropViewModel>()

    // 当前编辑的Bitmap，渲染到gestureView
    private var currentBitmap: MutableLiveData<Bitmap?> = MutableLiveData()

    override fun getLayoutId(): Int = R.layout.e_fragment_crop_main

    override fun loadData() {
    }

    override fun initView(rootView: View) {
        context?.analysis(R.string.anal_com_editor, R.string.anal_crop, R.string.anal_page_start)

        val inputBitmap = BitmapCache.inputBitmap

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed; null
        // values are ignored.
        currentBitmap.observe(viewLifecycleOwner, Observer { bitmap ->
            bitmap?.let {
                if (gestureView == null) {
                    gestureView = GestureView(requireContext(), it)
                    // The container is cleared first, so only the newly built gesture view is
                    // shown.
                    requireView().findViewById<FrameLayout>(R.id.fl_crop_main_content).removeAllViews()
                    requireView().findViewById<FrameLayout>(R.id.fl_crop_main_content).addView(
                        gestureView,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT
                    )
                } else {
                    // Later bitmaps reuse the existing view: its matrix is reset before the new
                    // bitmap is assigned, instead of a new view being built.
                    gestureView?.resetBitmapMatrix()
                    gestureView?.bitmap = it
                }
            }
        })

        // Posted after observing so the observer builds the view. If the cached input is null, no
        // gesture view exists and the flip, rotate, ratio and perspective items do nothing.
        currentBitmap.value = inputBitmap

        // 初始化功能item，并添加到容器
        val cropFunItemFragment = CropFunItemFragment.newInstance()
        cropFunItemFragment.childCloseListener = {
            onBackPressed()
        }
        cropFunItemFragment.funItemClickListener = {
            when (it) {
                // Codes other than 101 to 105 are ignored. Flips and rotation change the gesture
                // view directly and are only persisted when a later save reads it.
                101 -> {
                    showCropRatioFragment()
                }
                102 -> {
                    addCropPerspectiveFragment()
                }
                103 -> {
                    gestureView?.flipHorizontal()
                }
                104 -> {
                    gestureView?.flipVertical()
                }
                105 -> {
                    gestureView?.nintyDegreeRotation()
                }
            }
        }
        // The item fragment is pushed on the back stack too, which is why onBackPressed treats a
        // count of 1 as the base state.
        addChildFragment(R.id.fl_crop_main_fun_content, cropFunItemFragment)

        requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener(this)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentSwitchInterface) {
            this.switchFragmentInterface = context
        }
    }

    override fun onBackPressed() {
        try {
            context?.analysis(R.string.anal_editor, R.string.anal_crop, R.string.anal_back, R.string.anal_click)
            childFragmentManager.let {
                // Example: with the ratio screen open the count is 2, so back returns to the item
                // list; with a count of 1 the crop screen finishes.
                if (it.backStackEntryCount > 1) {
                    it.popBackStack()
                } else {
                    launch {
                        // Without a gesture view, neither the step nor the hide happens, so back
                        // leaves the screen open.
                        val view = gestureView ?: return@launch
                        switchFragmentInterface?.addStepItem(view.save())
                        delay(300)
                        switchFragmentInterface?.hideFragment()
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.iv_back -> {
                onBackPressed()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This may recycle the cached input bitmap itself when no ratio or perspective result has
        // replaced it.
        currentBitmap.value?.recycle()
    }

    /**
     * 显示裁剪比例选择页面
     */
    private fun showCropRatioFragment() = launch {
        // false makes the loading view visible; it is hidden again at the end of this coroutine.
        showViewLoading(false)

        var cropImageUri = cropViewModel.getCurrentCropImageUri().value

        // A new temp image is saved when useFun() returns true or no URI is stored yet; otherwise
        // the stored URI is reused.
        if (gestureView?.useFun() == true || cropViewModel.getCurrentCropImageUri().value == null) {
            cropImageUri = gestureView?.let { cropViewModel.saveImage("temp", it.save(), BitmapCache.getBitmapCompressFormat()) }
            cropViewModel.getCurrentCropImageUri().value = cropImageUri
        }

        cropImageUri?.let { cropUri ->
            val cropRatioFragment = CropWrap.cropRatioFragment(cropUri)
            (cropRatioFragment as? CropRatioFragment)?.apply {
                // The saved URI becomes the stored one, and the decoded bitmap goes through the
                // observer into the gesture view.
                saveListener = { saveUri ->
                    cropViewModel.getCurrentCropImageUri().value = saveUri
                    currentBitmap.value = BitmapUtil.getDecodeBitmap(requireContext(), saveUri)
                }
            }
            // A fragment that is not a CropRatioFragment is still added, but without a save
            // listener.
            cropRatioFragment?.let {
                addChildFragment(R.id.fl_crop_child_content, it)
            }
        }

        showViewLoading(true)
    }

    /**
     * 显示透视页面
     */
    private fun addCropPerspectiveFragment() = launch {
        // No perspective screen opens when there is no gesture view.
        val cropImageUri = gestureView?.save() ?: return@launch
        val cropPerspectiveItemFragment = CropPerspectiveItemFragment.newInstance(cropImageUri)
        cropPerspectiveItemFragment.saveListener = { bitmap ->
            currentBitmap.value = bitmap
        }
        cropPerspectiveItemFragment.let {
            addChildFragment(R.id.fl_crop_child_content, it)
        }
    }

    private fun addChildFragment(@IdRes id: Int, fragment: Fragment) {
        try {
            childFragmentManager.beginTransaction()
                .add(id, fragment)
                .addToBackStack(fragment.javaClass.simpleName)
                .commit()
        } catch (t: Throwable) {
            // When the commit fails and an activity is attached, the whole crop screen is hidden
            // and a low-memory toast is shown.
            t.printStackTrace()
            activity?.apply {
                switchFragmentInterface?.hideFragment()
                ToastUtil.longCenter(R.string.e_memory_low)
            }
        }
    }

    private fun showViewLoading(finish: Boolean) {
        view?.findViewById<View>(R.id.view_loading)?.run {
            // finish = true hides the loading view; false shows it.
            visibility = if (!finish) View.VISIBLE else View.GONE
        }
    }
}
