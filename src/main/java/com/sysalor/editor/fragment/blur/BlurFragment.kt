/*
 * Drives an image blur editor: a picture whose Uri arrives as a fragment argument is decoded off
 * the main thread, wrapped in a BlurView inside fl_blur, and handed to the view model's smart
 * cutout, whose result becomes the BlurView's mask while a loading view stays up until timerJob is
 * cancelled. A single seek bar feeds every adjustment, and its listener picks the BlurView setter
 * from the pair currentFun and subMode. For that reason every control that changes the pair (the
 * function grid, the mask toggle, the options popup and the eraser and restore controls) also
 * loads the matching current value back into the bar. Click handlers first ask isTouching() and do
 * nothing while a brush or the bar is being dragged. Export is gated on VIP status, with a
 * subscription screen whose activity result leads back to export or to a rewarded ad.
 */
package com.sysalor.editor.fragment.blur

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.TouchUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.permission.wrap.PermissionServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.BaseActivity
import com.sysalor.editor.adapter.blur.BlurFunAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.blur.BlurView
import com.sysalor.editor.viewmodel.BlurViewModel

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Editor state lives in plain fields of the fragment; BlurViewModel supplies only the function
 * list and the smart cutout.
 */
class BlurFragment : BaseFragment() {

    companion object {

        /**
         * FUN_SMART, FUN_CIRCLE and FUN_LINE double as positions in the function grid, whose click
         * handler switches on the position with these constants; FUN_MASK is set only by the mask
         * toggle.
         */
        const val FUN_SMART = 0
        const val FUN_CIRCLE = 1
        const val FUN_LINE = 2
        const val FUN_MASK = 3

        fun newInstance() = BlurFragment()

        /**
         * The Uri is stored under "image_uri", the key initView reads back; a fragment made by
         * newInstance() without it never builds a BlurView, because bitmap stays null.
         */
        fun newInstance(imageUri: Uri) =
            BlurFragment().apply {
                arguments = Bundle().apply {
                    putParcelable("image_uri", imageUri)
                }
            }
    }

    /**
     * Null until the image has been decoded and again after release(), so every use goes through
     * ?. and does nothing in those windows.
     */
    var blurView: BlurView? = null
    /**
     * Decoded source image, passed both to the BlurView and to the cutout; recycled in release().
     */
    var bitmap: Bitmap? = null
    var imageUri: Uri? = null
    private var position = 0   //记录当前RecyclerView选中的item位置
    var currentFun = 0 //0:局部模糊 1:圆形高斯模糊 2:条纹高斯等级 3:蒙层
    /**
     * Read by the seek bar listener together with currentFun; 4 is the start value and the value
     * forced whenever smart blur is chosen.
     */
    var subMode = 4    //0:画笔大小 1:画笔羽化 2:偏移 3:画笔透明度 4:模糊程度 5:缩放比例

    /**
     * Written when the mask is hidden and read back when it is shown, so the mask panel reopens on
     * the sub-mode it was left in; it starts at 0, so the first show selects brush size.
     */
    private var savedSubMode: Int = 0              //暂存上一次的子功能
    private var maskShown: Boolean = false         //是否显示蒙板
    var optWindow: PopupWindow? = null     //弹出的小选项窗口
    /**
     * Cleared by the popup's dismiss listener as well as by the item handlers, so a second tap on
     * cl_options closes an open popup instead of opening another.
     */
    var optWindowShown: Boolean = false    //小选项窗口是否正在显示

    /**
     * Scoped to this fragment by viewModels().
     */
    private val viewModel by viewModels<BlurViewModel>()
    var enabled = true
    /**
     * Cancelling this job is what hides the loading view; see startCutoutTimeDown.
     */
    var timerJob: Job? = null
    /**
     * Kept apart from the base class's compositeDisposable, so the cutout can be cancelled
     * together with the view.
     */
    var cutCompositeDisposable: CompositeDisposable? = CompositeDisposable()

    private var funAdapter: BlurFunAdapter? = null

    /**
     * Built in the property initializer, while the fragment is being constructed and before any
     * lifecycle callback runs.
     */
    val rewardedLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun onDestroyView() {
        // The cutout subscription is disposed before release() so that a late result cannot reach
        // a released BlurView. The field is nulled so add() calls are skipped until the view is
        // created again.
        cutCompositeDisposable?.dispose()
        cutCompositeDisposable = null

        // Cancelling the job runs its finally block, which hides the loading view if a view is
        // still attached.
        timerJob?.cancel()

        // The bitmap and the BlurView belong to this view instance; a recreated view decodes the
        // image again in initView.
        release()
        super.onDestroyView()
    }

    fun release() {
        // The bitmap is recycled before the BlurView built from it is released. Afterwards both
        // fields are null, so initCutBitmap's check fails and the ?. calls elsewhere skip.
        bitmap?.recycle()
        bitmap = null

        blurView?.release()
        blurView = null
    }

    override fun getLayoutId(): Int = R.layout.e_fragment_blur

    override fun initView(rootView: View) {
        // Any Throwable thrown while wiring the controls is printed, and the host activity is
        // finished rather than left with a half-built editor.
        try {
            //返回按钮
            requireView().findViewById<AppCompatImageView>(R.id.iv_back).setOnClickListener {
                if (isTouching()) {
                    return@setOnClickListener
                }
                onBackPressed()
            }

            //导出图片
            requireView().findViewById<AppCompatImageView>(R.id.iv_export).setOnClickListener {
                if (isTouching()) {
                    return@setOnClickListener
                }
                // 分析
                context?.analysis(R.string.anal_edit_photo_save_click, R.string.anal_edit_photo_blur_save_click)
                // VIP users export at once; others go to the subscription screen with request code
                // 10089, and onActivityResult continues from there.
                if (BaseContext.instance.isVip()) {
                    export()
                } else {
                    toVip(10089)
                }
            }

            // A new container is needed each time the view is created, because onDestroyView
            // disposed and nulled the previous one, and a disposed CompositeDisposable disposes
            // anything added to it at once.
            cutCompositeDisposable = CompositeDisposable()

            //模糊图片
            launch {
                // Without arguments, as with newInstance(), imageUri stays null, no stream is
                // opened, and the coroutine stops at the bitmap check below.
                imageUri = arguments?.getParcelable("image_uri")
                // Opened with a picture (home's card), the result is exported rather than handed back.
                enabled = imageUri == null
                // Decoding runs on the IO dispatcher; a Uri that cannot be opened (openInputStream
                // returns null) or a stream BitmapFactory cannot decode leaves bitmap null.
                bitmap = withContext(Dispatchers.IO) {
                    imageUri?.let { uri ->
                        requireContext().contentResolver.openInputStream(uri)?.use {
                            BitmapFactory.decodeStream(it)
                        }
                    }
                }
                // Without a decoded bitmap nothing more is built: there is no BlurView and no
                // cutout, and every control then acts on a null blurView.
                val source = bitmap ?: return@launch
                val view = BlurView(requireContext(), source)
                requireView().findViewById<FrameLayout>(R.id.fl_blur).apply {
                    addView(view)
                }

                // blurView is assigned before initCutBitmap() starts the cutout, so when the
                // result arrives blurView?.setMaskBitmap finds the view.
                blurView = view //拿到BlurView方便后续的操作
                initCutBitmap()
            }

            //初始化切换抠图功能的控件
            initEditControls()

            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {}

                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {}

                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    // Only user drags are applied; the many setProgress calls that load a stored
                    // value into the bar arrive here with fromUser false and so do not write that
                    // value back.
                    if (!fromUser) return

                    when (currentFun) {
                        FUN_SMART -> {
                            // Blur is progress / 10 + 2, so bar 0 gives 2 and the starting bar 25
                            // gives 4.5; the readers elsewhere invert this as (blur - 2) * 10.
                            blurView?.setBlur(progress / 10f + 2f)
                        }
                        FUN_CIRCLE -> {
                            // In circle and line modes only sub-modes 4 (blur) and 5 (transition)
                            // change a value; any other sub-mode reaches only the refresh below.
                            if (subMode == 4) {
                                blurView?.setBlur(progress / 10f + 2f)
                            } else if (subMode == 5) {
                                // Transition is progress * 2, so bar 50 gives 100, the same 100
                                // the readers use as a fallback and then divide back by 2.
                                blurView?.setTransCircleValue(progress * 2f)
                            }
                        }
                        FUN_LINE -> {
                            if (subMode == 4) {
                                blurView?.setBlur(progress / 10f + 2f)
                            } else if (subMode == 5) {
                                blurView?.setTransLineValue(progress * 2f)
                            }
                        }
                        FUN_MASK -> {
                            when (subMode) {
                                0 -> {
                                    // Brush size is the bar value itself, and eraser and restore
                                    // brushes are set together, so switching between them keeps
                                    // the same size.
                                    blurView?.setMaskEraserBrushSize(progress.toFloat())
                                    blurView?.setMaskRestoreBrushSize(progress.toFloat())
                                }
                                1 -> {
                                    // Feather is progress / 2.5, so bar 50 gives the default 20.
                                    // Eraser and restore brushes always get the same value.
                                    blurView?.setMaskEraserFeatherSize(progress / 2.5f)
                                    blurView?.setMaskRestoreFeatherSize(progress / 2.5f)
                                }
                                3 -> {
                                    // Alpha is progress * 2.55, so bar 100 gives 255 and bar 50
                                    // gives 127.5; the readers divide by 2.55.
                                    blurView?.setMaskEraserAlphaSize(progress * 2.55f)
                                    blurView?.setMaskRestoreAlphaSize(progress * 2.55f)
                                }
                            }
                        }
                    }
                    // Refresh runs after every user change, even when the combination matched no
                    // setter.
                    blurView?.refresh()
                }
                })
            }.setProgress(25f)

            initFunList()
        } catch (e: Throwable) {
            e.printStackTrace()
            activity?.finish()
        }
    }

    /**
     * 智能抠图，抠图期间显示加载中
     */
    fun initCutBitmap() {
        // Runs only with a bitmap that passes isUseful(); otherwise neither the loading view nor
        // the cutout starts.
        if (bitmap != null && bitmap!!.isUseful()) {
            // The loading view is shown here and hidden only by the finally block of the job
            // started next, which both the success and the error callbacks cancel.
            requireView().findViewById<View>(R.id.view_loading)?.visibility = View.VISIBLE
            startCutoutTimeDown()
            // When cutCompositeDisposable is null, Kotlin's safe call skips evaluating the
            // argument, so the Rx chain is not even built or subscribed.
            cutCompositeDisposable?.add(
                viewModel.tlSmartCut(bitmap!!)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError { it.printStackTrace() }
                    .subscribe({
                        // observeOn delivers the mask on the main thread, so it can be set on the
                        // view and drawn at once.
                        timerJob?.cancel()
                        blurView?.setMaskBitmap(it)
                        blurView?.refresh()
                    }, {
                        // On failure the loading view is hidden as well, and the image stays
                        // without a cutout mask.
                        timerJob?.cancel()
                    })
            )
        }
    }

    /**
     * No timer runs here: the coroutine suspends until timerJob is cancelled, and its finally
     * block then hides the loading view.
     */
    private fun startCutoutTimeDown() {
        timerJob = lifecycleScope.launch {
            try {
                awaitCancellation()
            } finally {
                // The view is reached through view?, so the block does nothing if the fragment has
                // no view by the time it runs.
                view?.findViewById<View>(R.id.view_loading)?.visibility = View.GONE
            }
        }
    }

    fun initFunList() {
        requireView().findViewById<RecyclerView>(R.id.rv_blur_fun).run {
            // Three-column grid filled from viewModel.getFunList(), copied into a mutable list for
            // the adapter.
            layoutManager = GridLayoutManager(this@BlurFragment.context, 3)
            funAdapter = BlurFunAdapter(R.layout.e_rv_item_blur_fun, viewModel.getFunList().toMutableList())
            funAdapter?.setOnItemClickListener { _, _, _position ->
                if (TouchUtil.isFastClick(500)) {
                    // Taps that TouchUtil.isFastClick(500) reports as too close to the previous
                    // one are dropped.
                    return@setOnItemClickListener
                }
                if (isTouching()) {
                    return@setOnItemClickListener
                }

                // The highlight and the stored position change before the branch, so a position
                // that matches no branch below is still shown as selected.
                funAdapter?.select(_position)
                this@BlurFragment.position = _position

                when (_position) {
                    FUN_SMART -> {
                        currentFun = FUN_SMART
                        requireView().findViewById<AppCompatImageView>(R.id.iv_mask).visibility =
                            View.VISIBLE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                            View.INVISIBLE
                        // Each function sets its own shape code on the BlurView: 2 for smart, 0
                        // for circle and 1 for line.
                        blurView?.setShape(2)
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            // The bar position for a blur value is (blur - 2) * 10. The 4.5
                            // fallback used with no view gives (4.5 - 2) * 10 = 25, the same as
                            // the initial setProgress(25f).
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                        // Choosing smart blur resets subMode to 4 and points the icon at blur.
                        subMode = 4
                        requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                            ?.setImageResource(R.drawable.e_ic_blur)

                        return@setOnItemClickListener
                    }
                    FUN_CIRCLE -> {
                        // fitCenter() runs before the shape changes and showPreview() after it, so
                        // the preview flash shows the new shape on the re-fitted image.
                        blurView?.fitCenter()

                        currentFun = FUN_CIRCLE
                        requireView().findViewById<AppCompatImageView>(R.id.iv_mask).visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                            View.VISIBLE
                        blurView?.setShape(0)
                        showPreview()
                        // subMode is carried over from the previous function; only 4 and 5 load a
                        // value into the bar, and any other sub-mode leaves the bar where it was.
                        if (subMode == 4) {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                                setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                            }
                        } else if (subMode == 5) {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                                // This reverses progress * 2: a transition of 100, which is also
                                // the fallback, puts the bar at 50.
                                setProgress((blurView?.getTransCircleValue() ?: 100f) / 2f)
                            }
                        }
                    }
                    FUN_LINE -> {
                        blurView?.fitCenter()

                        currentFun = FUN_LINE
                        requireView().findViewById<AppCompatImageView>(R.id.iv_mask).visibility =
                            View.GONE
                        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                            View.VISIBLE
                        blurView?.setShape(1)
                        showPreview()
                        if (subMode == 4) {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                                setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                            }
                        } else if (subMode == 5) {
                            requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                                val value = (blurView?.getTransLineValue() ?: 100f) / 2f
                                setProgress(value)
                            }
                        }
                    }
                }
            }

            adapter = funAdapter
        }
    }


    /**
     * Turns the preview on, then turns it off one second later on the main thread through the base
     * class's compositeDisposable. Each call adds its own timer, so calls at 0 s and 0.6 s turn
     * the preview off at 1 s and again at 1.6 s.
     */
    fun showPreview() {
        blurView?.setShowPreview(true)
        blurView?.refresh()
        compositeDisposable?.add(Observable.timer(1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                blurView?.setShowPreview(false)
                blurView?.refresh()
            })
    }

    fun initEditControls() {
        // At start cl_auto is hidden and cl_options stays invisible, keeping its space, until a
        // function with options is picked.
        requireView().findViewById<ConstraintLayout>(R.id.cl_auto).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility = View.INVISIBLE
        requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
            .setImageResource(R.drawable.e_ic_blur)

        //蒙版开关
        requireView().findViewById<AppCompatImageView>(R.id.iv_mask).setOnClickListener {
            if (isTouching()) {
                return@setOnClickListener
            }

            // maskShown still holds the state from before this tap; it is flipped at the end of
            // the handler in both branches.
            if (maskShown) {
                context?.analysis(R.string.anal_blur_3)
                //隐藏蒙层(恢复默认设置)
                requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                    ?.setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                // Mode 5 is set when leaving the mask; modes 3 and 4 are the brush modes set by
                // the eraser and restore controls.
                blurView?.setCurrentMode(5)

                requireView().findViewById<AppCompatImageView>(R.id.iv_mask)
                    .setImageResource(R.mipmap.e_ic_mask_normal)
                requireView().findViewById<ConstraintLayout>(R.id.cl_mask).visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility =
                    View.INVISIBLE
                requireView().findViewById<FrameLayout>(R.id.fl_mask).visibility = View.GONE
                currentFun = FUN_SMART
                // The mask's sub-mode is saved before 4 is forced, so showing the mask again
                // returns to size, feather or alpha as it was.
                savedSubMode = subMode

                subMode = 4
                requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                    ?.setImageResource(R.drawable.e_ic_blur)
            } else {
                // Showing the mask logs two analytics events; hiding it logs one.
                context?.analysis(R.string.anal_blur_1)
                // subMode must be restored before the performClick calls below, because
                // performClick runs the eraser or restore handler at once, and that handler loads
                // the bar according to subMode.
                subMode = savedSubMode
                context?.analysis(R.string.anal_blur_2)

                //展示蒙层
                if (requireView().findViewById<AppCompatImageView>(R.id.iv_eraser).isSelected) {
                    blurView?.setCurrentMode(3)
                    // performClick reruns the selected control's handler, which reselects it and
                    // loads its size, feather or alpha into the bar; if neither icon is selected,
                    // no brush mode is set here.
                    requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).performClick()
                } else if (requireView().findViewById<AppCompatImageView>(R.id.iv_restore).isSelected) {
                    blurView?.setCurrentMode(4)
                    requireView().findViewById<ConstraintLayout>(R.id.cl_restore).performClick()
                }
                requireView().findViewById<AppCompatImageView>(R.id.iv_mask)
                    .setImageResource(R.drawable.e_ic_mask_select)
                requireView().findViewById<ConstraintLayout>(R.id.cl_mask).visibility = View.VISIBLE
                requireView().findViewById<FrameLayout>(R.id.fl_mask).visibility = View.VISIBLE
                requireView().findViewById<ConstraintLayout>(R.id.cl_options).visibility = View.VISIBLE
                // currentFun is set after the clicks; the eraser and restore handlers do not read
                // it, but the seek bar listener does on the next drag.
                currentFun = FUN_MASK
            }

            maskShown = !maskShown
        }

        //选项
        requireView().findViewById<ConstraintLayout>(R.id.cl_options).setOnClickListener {
            if (isTouching()) {
                return@setOnClickListener
            }
            // A tap while the popup is open only closes it, and the dismiss listener clears
            // optWindowShown.
            if (optWindowShown) {
                optWindow?.dismiss()
                return@setOnClickListener
            }
            // A fresh popup view is inflated each time the popup opens, and its listeners are
            // bound again.
            val popupWindowView =
                LayoutInflater.from(requireContext()).inflate(R.layout.e_window_pop_opt, null)
            // PopupWindow参数设置
            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_size).setOnClickListener {
                // The size, offset, feather and alpha items follow one pattern: set subMode,
                // change the op icon, load the bar from the BlurView for the current function,
                // then dismiss.
                subMode = 0
                requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                    ?.setImageResource(R.drawable.e_ic_pop_size)

                if (currentFun == 3) {
                    // In mask mode the bar shows the eraser's brush size directly, inverting the
                    // listener's size setter; the restore brush holds the same value because both
                    // are set together.
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress(blurView?.getMaskEraserBrushSize() ?: 0f)
                } else if (currentFun == 0) {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                        setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                    }
                } else if (currentFun == 1) {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                        setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                    }
                } else if (currentFun == 2) {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                        setProgress((blurView?.getTransLineValue() ?: 100f) / 2f)
                    }
                }

                optWindow?.dismiss()
                optWindowShown = false
            }

            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_offset)
                .setOnClickListener {
                    subMode = 2
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_offset)

                    if (currentFun == 0) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                    } else if (currentFun == 1) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                    } else if (currentFun == 2) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress((blurView?.getTransLineValue() ?: 100f) / 2f)
                        }
                    }

                    optWindow?.dismiss()
                    optWindowShown = false
                }

            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_feather)
                .setOnClickListener {
                    subMode = 1
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_feather)
                    if (currentFun == 3) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                            ?.setProgress((blurView?.getMaskEraserFeatherSize() ?: 0f) * 2.5f)
                    } else if (currentFun == 0) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                    } else if (currentFun == 1) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                    } else if (currentFun == 2) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress((blurView?.getTransLineValue() ?: 100f) / 2f)
                        }
                    }
                    optWindow?.dismiss()
                    optWindowShown = false
                }

            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha)
                .setOnClickListener {
                    subMode = 3
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_alpha)
                    if (currentFun == 3) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                            ?.setProgress((blurView?.getMaskEraserAlphaSize() ?: 255f) / 2.55f)
                    } else if (currentFun == 0) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                    } else if (currentFun == 1) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                        }
                    } else if (currentFun == 2) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress((blurView?.getTransLineValue() ?: 100f) / 2f)
                        }
                    }
                    optWindow?.dismiss()
                    optWindowShown = false
                }

            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_blur)
                .setOnClickListener {
                    // Every function has a blur value, so this item loads it without checking
                    // currentFun.
                    subMode = 4
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                        setProgress(((blurView?.getBlurValue() ?: 4.5f) - 2) * 10)
                    }
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_blur)
                    optWindow?.dismiss()
                    optWindowShown = false
                }

            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_trans)
                .setOnClickListener {
                    // The trans item changes no icon and loads the bar only in circle or line
                    // mode, the only modes with a transition setter.
                    subMode = 5
                    if (currentFun == 1) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress((blurView?.getTransCircleValue() ?: 100f) / 2f)
                        }
                    } else if (currentFun == 2) {
                        requireView().findViewById<GreatSeekBar>(R.id.seek_bar).apply {
                            setProgress((blurView?.getTransLineValue() ?: 100f) / 2f)
                        }
                    }
                    optWindow?.dismiss()
                    optWindowShown = false
                }

            // Which items show depends on currentFun: mask gets size, feather and alpha; circle
            // and line get blur and transition; anything else gets blur alone; cl_tol and
            // cl_offset are hidden in all three cases.
            popupWindowView.findViewById<ConstraintLayout>(R.id.cl_tol).visibility = View.GONE
            when {
                currentFun == FUN_MASK -> {//蒙层模式
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_size).visibility =
                        View.VISIBLE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_offset).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_feather).visibility =
                        View.VISIBLE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha).visibility =
                        View.VISIBLE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_blur).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_trans).visibility =
                        View.GONE
                }
                currentFun == FUN_CIRCLE || currentFun == FUN_LINE -> {//圆心或者条纹
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_size).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_offset).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_feather).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_blur).visibility =
                        View.VISIBLE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_trans).visibility =
                        View.VISIBLE
                }
                else -> { //智能模糊
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_size).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_offset).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_feather).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha).visibility =
                        View.GONE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_blur).visibility =
                        View.VISIBLE
                    popupWindowView.findViewById<ConstraintLayout>(R.id.cl_trans).visibility =
                        View.GONE
                }
            }

            // measure(0, 0) passes MeasureSpec 0, which is UNSPECIFIED with size 0, so the view
            // reports its natural size before the popup exists.
            popupWindowView.measure(0, 0)
            val rawHeight = popupWindowView.measuredHeight //未设置过PopupWindow高度的原始高度
            val popupWindowWidth = popupWindowView.measuredWidth //原始宽度

            optWindow = PopupWindow(popupWindowView, popupWindowWidth, rawHeight)
                .apply {
                    // Focusable and outside-touchable with a background drawable, so a tap outside
                    // or the back key closes the popup, and the dismiss listener resets
                    // optWindowShown.
                    isOutsideTouchable = true
                    isFocusable = true
                    setBackgroundDrawable(BitmapDrawable())
                    setOnDismissListener {
                        optWindowShown = false
                    }
                }

            val popHeight = rawHeight //弹窗的实际高度
            // showAsDropDown places the popup below its anchor, so shifting it up by the popup
            // height plus the anchor height puts it just above cl_options; for example, a 300 px
            // popup over a 120 px anchor gives -420.
            var popupYOff =
                -(popHeight + requireView().findViewById<ConstraintLayout>(R.id.cl_options).height)
            // In right-to-left layouts the offset is 0, so the popup opens below cl_options.
            if (AppUtil.isRtl()) {
                popupYOff = 0
            }

            optWindow?.showAsDropDown(
                requireView().findViewById<ConstraintLayout>(R.id.cl_options),
                0,
                popupYOff,
                17
            )
            // Set after showing; it returns to false through the dismiss listener or the item
            // handlers.
            optWindowShown = true
        }

        //切换成擦除模式
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).setOnClickListener {
            if (isTouching()) {
                return@setOnClickListener
            }
            // This control's icon and text are marked selected, and the restore and reverse pairs
            // are cleared.
            requireView().findViewById<AppCompatImageView>(R.id.iv_eraser).isSelected =
                true//设置选中状态
            requireView().findViewById<AppCompatTextView>(R.id.tv_eraser).isSelected = true
            requireView().findViewById<AppCompatImageView>(R.id.iv_restore).isSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.tv_restore).isSelected = false
            requireView().findViewById<AppCompatImageView>(R.id.iv_reverse).isSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.tv_reverse).isSelected = false
            blurView?.apply {
                // Mode 3 is this control's brush mode, and refresh redraws with it.
                setCurrentMode(3)
                refresh()
            }
            // e_de_up is the icon left in place for sub-modes 2, 4 and 5; the branches below
            // replace it for size, feather and alpha.
            requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                ?.setImageResource(R.drawable.e_de_up)

            // The bar is loaded from the eraser brush's own getters, inverting the listener's
            // mappings: feather * 2.5 and alpha / 2.55.
            when (subMode) {
                0 -> {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress(blurView?.getMaskEraserBrushSize() ?: 0f)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_size)
                }
                1 -> {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress((blurView?.getMaskEraserFeatherSize() ?: 20f) * 2.5f)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_feather)
                }
                3 -> {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress((blurView?.getMaskEraserAlphaSize() ?: 255f) / 2.55f)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_alpha)
                }
            }
        }

        //切换成回复模式
        requireView().findViewById<ConstraintLayout>(R.id.cl_restore).setOnClickListener {
            if (isTouching()) {
                return@setOnClickListener
            }
            requireView().findViewById<AppCompatImageView>(R.id.iv_eraser).isSelected =
                false//设置选中状态
            requireView().findViewById<AppCompatTextView>(R.id.tv_eraser).isSelected = false
            requireView().findViewById<AppCompatImageView>(R.id.iv_restore).isSelected = true
            requireView().findViewById<AppCompatTextView>(R.id.tv_restore).isSelected = true
            requireView().findViewById<AppCompatImageView>(R.id.iv_reverse).isSelected = false
            requireView().findViewById<AppCompatTextView>(R.id.tv_reverse).isSelected = false

            // Mode 4 is the restore brush's mode; the bar is then loaded from the restore getters,
            // with the same conversions as on the eraser side.
            blurView?.setCurrentMode(4)
            blurView?.refresh()

            when (subMode) {
                0 -> {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress(blurView?.getMaskRestoreBrushSize() ?: 0f)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_size)
                }
                1 -> {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress((blurView?.getMaskRestoreFeatherSize() ?: 20f) * 2.5f)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_feather)
                }
                3 -> {
                    requireView().findViewById<GreatSeekBar>(R.id.seek_bar)
                        ?.setProgress((blurView?.getMaskRestoreAlphaSize() ?: 255f) / 2.55f)
                    requireView().findViewById<AppCompatImageView>(R.id.iv_op_icon)
                        ?.setImageResource(R.drawable.e_ic_pop_alpha)
                }
            }
        }

        //切换成反转模式
        requireView().findViewById<ConstraintLayout>(R.id.cl_reverse).setOnClickListener {
            if (isTouching()) {
                return@setOnClickListener
            }
            // Reverses the mask without changing which brush is selected or moving the seek bar.
            blurView?.reverseMask()
            blurView?.refresh()
        }

        // The labels are crossed: the control that sets mode 3 shows the restore image and text,
        // and the one that sets mode 4 shows the erase ones.
        requireView().findViewById<AppCompatImageView>(R.id.iv_eraser)
            .setImageResource(R.drawable.e_ic_gray_restore)
        requireView().findViewById<AppCompatTextView>(R.id.tv_eraser).text =
            getString(R.string.e_restore)
        requireView().findViewById<AppCompatImageView>(R.id.iv_restore)
            .setImageResource(R.drawable.e_ic_gray_erase)
        requireView().findViewById<AppCompatTextView>(R.id.tv_restore).text =
            getString(R.string.e_erase)

        // Only the eraser container is marked selected at start; in this code the iv_eraser and
        // iv_restore flags, which the mask toggle checks, are set only by the click handlers.
        requireView().findViewById<ConstraintLayout>(R.id.cl_eraser).isSelected = true
        // With cl_shape gone, cl_reverse uses goneEndMargin, the margin ConstraintLayout applies
        // when the view it is constrained to is gone, here taken from dimension x101.
        requireView().findViewById<ConstraintLayout>(R.id.cl_shape).visibility = View.GONE
        val params = (requireView().findViewById<ConstraintLayout>(R.id.cl_reverse).layoutParams as ConstraintLayout.LayoutParams)
        params.goneEndMargin = resources.getDimension(R.dimen.x101).toInt()
        requireView().findViewById<ConstraintLayout>(R.id.cl_reverse).layoutParams = params
    }

    /**
     * 判断画笔是否在移动,方便防误触
     */
    fun isTouching(): Boolean {
        // True while either the BlurView or the seek bar reports a touch in progress; the click
        // handlers and onBackPressed return early on it, so a stray tap during a drag is ignored.
        return (
                (blurView!=null&&blurView!!.touching) ||
                        (requireView().findViewById<GreatSeekBar>(R.id.seek_bar)!=null&&requireView().findViewById<GreatSeekBar>(R.id.seek_bar)!!.touching))
    }

    override fun onBackPressed() {
        if (isTouching()) {
            return
        }
        // In mask mode, back does not leave the editor: it taps iv_mask, which runs the hide
        // branch and returns to smart blur.
        if (currentFun == FUN_MASK) {
            requireView().findViewById<AppCompatImageView>(R.id.iv_mask).performClick()
            return
        }
        // Confirming clears BitmapCache.outputBitmap and asks a BaseActivity host to show an
        // interstitial and go back; with any other host nothing more happens, and cancelling does
        // nothing.
        JumpServiceImplWrap.showExitDialog(
            parentFragmentManager,
            getString(R.string.exit_tips),
            false,
            clickListener = {
                // 分析
                context?.analysis(R.string.anal_blur_image, R.string.anal_edit_photo_exit_click)
                //重置outputBitmap
                BitmapCache.outputBitmap = null
                val activity = (activity as? BaseActivity)
                activity?.showInterstitialAndBackPressed()
            },
            cancelListener = {

            })
    }

    fun export() {
        PermissionServiceWrap.requestPermission(
            requireActivity(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            {
                // For VIP users the one-shot save tips listener is discarded without being called.
                if (BaseContext.instance.isVip()) {
                    BaseActivity.saveTipsListener = null
                } else {
                    // Non-VIP users get the listener once, because it is cleared right after the
                    // call. If it reports that tips were shown, this export stops; the next export
                    // finds no listener, treats that as false and exports.
                    val isShown = BaseActivity.saveTipsListener?.invoke() ?: false
                    BaseActivity.saveTipsListener = null
                    if (isShown) {
                        return@requestPermission
                    }
                }

                // Export itself is handed to BlurFragmentExportAction with this fragment; a denied
                // permission runs the empty second callback, and nothing happens.
                BlurFragmentExportAction(this).invoke()
            },
            {
            })
    }

    fun toVip(requestCode: Int) {
        // The fragment is passed as the result target, so the outcome returns through
        // onActivityResult with this requestCode.
        SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(this, 101131, requestCode)
    }

    fun showRewarded() {
        // The rewarded flow runs in a coroutine started by launch, so the caller returns at once.
        launch {
            awaitRewardedLaunch()
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only RESULT_OK is handled; a cancelled subscription screen leaves the user in the editor
        // with nothing exported.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // 10089 is the code used by the export button: a purchase leads to export, and
                // otherwise a rewarded ad is offered.
                10089 -> {
                    if (BaseContext.instance.isVip()) {
                        export()
                    } else {
                        showRewarded()
                    }
                }
                // Under 10088 only a VIP result exports; a non-VIP result does nothing.
                10088 -> {
                    if (BaseContext.instance.isVip()) {
                        export()
                    }
                }
            }
        }
    }

    /**
     * The image is loaded in initView's coroutine, so nothing is done here.
     */
    override fun loadData() {

    }
}
