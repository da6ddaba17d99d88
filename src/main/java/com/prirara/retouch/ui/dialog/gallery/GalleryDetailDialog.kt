/*
 * Shows a full-screen pager of one folder's gallery images, opening at the image whose URI was
 * passed in, and hands the current image's URI to `onEditCallback` when edit is tapped.
 * `setupViews` does all the wiring once the view exists. It loads images through the view model on
 * an IO thread and fills the pager on the main thread. It also renders a blurred copy of the
 * window behind the dialog as the background, and posts a scroll hint the first time. `onStart`
 * stretches the window and routes the back key to dismiss. `onDestroy` clears the callback and
 * pending handler posts.
 */
package com.prirara.retouch.ui.dialog.gallery

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.fragment.app.viewModels
import androidx.viewpager2.widget.ViewPager2
import app.ui.gallery.anim.ScrollAnimRunnable
import app.viewmodel.gallery.GalleryViewModel
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.SPUtil
import com.prirara.retouch.adapter.gallery.GalleryDetailImageViewPagerAdapter
import com.prirara.retouch.bean.gallery.GalleryImage
import com.prirara.retouch.ui.base.BaseDialogFragment
import com.touchretouch.remove.photoretouch.retouch.R
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class GalleryDetailDialog : BaseDialogFragment() {
    /**
     * Set by the caller; invoked with the current page's URI just before the dialog dismisses, and
     * nulled in onDestroy.
     */
    var onEditCallback: ((Uri) -> Unit)? = null
    private val viewModel by viewModels<GalleryViewModel>()
    private var adapter: GalleryDetailImageViewPagerAdapter? = null
    /**
     * Nullable so onDestroy can drop it; after that the hint coroutine's `mainHandler?.post` calls
     * do nothing.
     */
    private var mainHandler: Handler? = Handler(Looper.getMainLooper())

    override fun getLayoutId() = R.layout.dialog_gallery_detail

    @SuppressLint("CheckResult")
    override fun setupViews(view: View) {
        context?.analysis(R.string.anal_gallery, R.string.anal_large_picture, com.sysalor.common.R.string.anal_page_start)

        // The query starts at page 0 and asks for pageNo * pageSize items, so every page the
        // caller had already loaded is present. For example, pageNo 3 with size 40 loads the first
        // 120 images, so the selected image can be found in one list.
        var pageNo = arguments?.getInt("extra_page_no", 0) ?: 0
        var pageSize = arguments?.getInt("extra_page_size", 40) ?: 40
        val selectUri = arguments?.getParcelable<Uri>("extra_image_uri")
        val folderPath = arguments?.getString("extra_folder_name") ?: ""

        adapter = GalleryDetailImageViewPagerAdapter(null)
        adapter?.run {
            animationEnable = true
            isAnimationFirstOnly = true

            requireView().findViewById<ViewPager2>(com.prirara.retouch.R.id.view_pager2).adapter = this
        }

        // The query runs on the IO scheduler and the result is delivered on the main thread, where
        // the adapter and pager may be touched; the subscription is added to `disposables`.
        disposables?.add(viewModel.loadGalleryImages(
                folderName = folderPath,
                page = 0,
                limit = pageNo * pageSize
            ).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ data ->
                var selectPosition = 0
                // The scan does not stop at a match, so the last matching index wins; with no
                // match the pager opens at position 0.
                data.forEachIndexed { index, image ->
                    if (image.uri?.equals(selectUri) == true) {
                        selectPosition = index
                    }
                }
                adapter?.setNewInstance(data.toMutableList())
                // smoothScroll is false, so the pager jumps straight to the selected image instead
                // of animating through every page before it.
                requireView().findViewById<ViewPager2>(com.prirara.retouch.R.id.view_pager2).setCurrentItem(selectPosition, false)
            }, {
            })
        )

        requireView().findViewById<AppCompatTextView>(com.prirara.retouch.R.id.tv_edit).setOnClickListener {
            launchInLifecycle {
                context?.analysis(R.string.anal_gallery,
                    R.string.anal_large_picture,
                    R.string.anal_edit,
                    com.sysalor.common.R.string.anal_click)
                // Nothing happens and the dialog stays open if the pager has no current item or
                // that image has a null URI.
                adapter?.getItem(requireView().findViewById<ViewPager2>(com.prirara.retouch.R.id.view_pager2).currentItem)?.uri?.let { uri ->
                    onEditCallback?.invoke(uri)
                    dismiss()
                }
            }
        }

        requireView().findViewById<View>(com.prirara.retouch.R.id.v_cancel).setOnClickListener {
            context?.analysis(R.string.anal_gallery, R.string.anal_large_picture, com.sysalor.common.R.string.anal_page_close)
            dismiss()
        }

        // blurred snapshot of the screen behind the dialog as background
        launchInLifecycle(Dispatchers.Main) {
            val decorView = activity?.window?.decorView ?: return@launchInLifecycle
            // The snapshot matches the decor view's full size and is drawn on the main thread,
            // because view drawing must happen there; only the blur moves off it.
            val image = Bitmap.createBitmap(decorView.width, decorView.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(image)
            decorView.draw(canvas)
            val bitmap: Bitmap = withContext(Dispatchers.Default) {

                val context = requireContext()
                var renderScript: RenderScript? = null
                var intrinsicBlur: ScriptIntrinsicBlur? = null
                var tmpIn: Allocation? = null
                var tmpOu: Allocation? = null
                return@withContext try {
                    val radius = 8f
                    val scaleFactor = 0.4f
                    var width = image.width
                    var height = image.height

                    // Blurring a smaller copy costs less and widens the blur once scaled back up.
                    // For example, 1080x2340 becomes 432x936.
                    width = (scaleFactor * width).roundToInt()
                    height = (scaleFactor * height).roundToInt()

                    var inputBitmap = Bitmap.createScaledBitmap(image, width, height, false)
                    // The output bitmap starts as a copy with the input's size and config, so both
                    // allocations match.
                    var outputBitmap = Bitmap.createBitmap(inputBitmap)

                    renderScript = RenderScript.create(context)
                    // U8_4 matches the four 8-bit channels of the ARGB_8888 bitmaps.
                    intrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
                    tmpIn = Allocation.createFromBitmap(renderScript, inputBitmap)
                    tmpOu = Allocation.createFromBitmap(renderScript, outputBitmap)
                    // The radius must lie within ScriptIntrinsicBlur's accepted range of above 0
                    // up to 25.
                    intrinsicBlur.setRadius(radius)
                    intrinsicBlur.setInput(tmpIn)
                    intrinsicBlur.forEach(tmpOu)
                    tmpOu.copyTo(outputBitmap)

                    // Scaling back to the snapshot's size lets the result fill the background view
                    // like the original screen.
                    outputBitmap = BitmapUtil.scaleBitmap(outputBitmap, image.width, image.height)
                    outputBitmap
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // On any failure the unblurred snapshot is shown instead, so the background is
                    // never left empty.
                    image
                } finally {
                    // Runs on success and failure alike, releasing only the RenderScript objects
                    // that were actually created.
                    tmpIn?.destroy()
                    tmpOu?.destroy()
                    intrinsicBlur?.destroy()
                    renderScript?.destroy()
                }
            }
            Glide.with(this@GalleryDetailDialog).load(bitmap)
                .transition(DrawableTransitionOptions().crossFade(300))
                .into(requireView().findViewById<AppCompatImageView>(com.prirara.retouch.R.id.iv_bg))
        }

        // scroll hint animation, shown only once
        if (SPUtil.getSP("show_anime", true)) {
            // The flag is cleared before the hint runs, so it appears only once even if the dialog
            // closes mid-animation.
            SPUtil.setSP("show_anime", false)
            launchInLifecycle(Dispatchers.Default) {
                mainHandler?.post(ScrollAnimRunnable(this@GalleryDetailDialog, true))
                // The hint's first phase is posted, then reversed two seconds later; both posts go
                // to the main looper.
                delay(2000)
                mainHandler?.post(ScrollAnimRunnable(this@GalleryDetailDialog, false))
            }
        }
    }

    override fun onDestroy() {
        onEditCallback = null
        // Drops any hint runnable still queued so it cannot run against the destroyed dialog.
        mainHandler?.removeCallbacksAndMessages(null)
        mainHandler = null

        super.onDestroy()
    }


    override fun onStart() {
        super.onStart()
        // full screen
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog?.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Only key-up dismisses. Key-down of back returns false, so it is not consumed
                // here.
                if (event.action == KeyEvent.ACTION_UP) {
                    context?.analysis(R.string.anal_gallery,
                        R.string.anal_large_picture,
                        com.sysalor.common.R.string.anal_page_close)
                    dismiss()
                    return@setOnKeyListener true
                }
            }
            false
        }
    }
}
