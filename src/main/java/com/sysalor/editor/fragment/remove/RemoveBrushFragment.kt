/*
 * Hosts a RemoveView photo editor that runs one of three tools (remove object, blemish removal,
 * clone stamp), picked by the fun-type argument. initView reads that argument, wires the click and
 * seek bar listeners, starts initRemoveView in a coroutine and registers an ad broadcast receiver.
 * switchMenu then shows the matching bottom bar and binds a pen, with its own TouchDetector, to
 * RemoveView. For inpainting, an Rx chain turns the source bitmap and the painted mask into a
 * result, working on the io scheduler and delivering on the main thread, while countDown can fall
 * back to local inpainting after 30 s. export saves RemoveView's output, writes it to the image
 * Uri path and passes it to ExportServiceWrap with rewardRequestCode, and the ad-close callback
 * exports that stored bitmap again.
 */
package com.sysalor.editor.fragment.remove

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import app.ad.listener.SimpleAdListener
import com.sysalor.ad.AdLoad
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.export.wrap.ExportServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.view.remove.RemovePen
import com.sysalor.editor.view.remove.RemoveView
import com.sysalor.editor.view.remove.gesture.OnBlemishRemovalGestureListener
import com.sysalor.editor.view.remove.gesture.OnEraserTouchGestureListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_fragment_remove_brush.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Listener classes built with this receive the fragment itself, so the state and methods they call
 * back into are public here, while the private inner listeners reach it directly.
 */
class RemoveBrushFragment : BaseFragment() {

    companion object {
        /**
         * funType should be one of the STATUS constants; any other value still opens the fragment
         * but falls into the else branches of the analytics choice and of rewardRequestCode,
         * giving remove-object analytics and request code 10124.
         */
        fun newInstance(uri: Uri?, funType: Int): RemoveBrushFragment {
            val bundle = Bundle()
            bundle.putParcelable("intent_image_uri", uri)
            bundle.putInt("intent_remove_fun_type", funType)
            val removeFragment = RemoveBrushFragment()
            removeFragment.arguments = bundle
            return removeFragment
        }

        /**
         * These values are compared in initView, switchMenu, showTutorial and rewardRequestCode,
         * and currentStatus always holds one of them unless the argument was something else.
         */
        const val STATUS_REMOVE_OBJECT = 1
        const val STATUS_BLEMISH_REMOVAL = 2
        const val STATUS_CLONE_STAMP = 3
    }

    /**
     * isTouching blocks the back action while a stroke is in progress or the progress bar is
     * showing, so the screen cannot close in the middle of an operation.
     */
    private inner class BackClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isTouching()) return
            activity?.onBackPressed()
        }
    }

    /**
     * Switches the clone tool to its eraser: exactly one of the paint and eraser containers is
     * left selected, the pen becomes ERASER, and a new detector is bound under the ERASER key.
     */
    private inner class CloneEraserClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isTouching()) return
            val clStampPaint =
                requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_paint)
            clStampPaint.isSelected = false

            val clStampEraser = requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_eraser)
            clStampEraser.isSelected = true

            removeView?.setPen(RemovePen.ERASER)
            // A fresh TouchDetector is created on every click, so the earlier one bound for ERASER
            // is replaced rather than reused.
            val detector = OnEraserTouchGestureListener(removeView)
                .let { TouchDetector(context, it) }

            removeView?.bindTouchDetector(RemovePen.ERASER, detector)
        }
    }

    /**
     * Reverses the eraser listener's selection and lets initCloneStamp rebind the PAINT pen and
     * its detector.
     */
    private inner class ClonePaintClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            if (isTouching()) return
            val clStampPaint =
                requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_paint)
            clStampPaint.isSelected = true

            val clStampEraser = requireView().findViewById<ConstraintLayout>(R.id.cl_clone_stamp_eraser)
            clStampEraser.isSelected = false

            initCloneStamp()
        }
    }

    private inner class MenuToggleClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            // The menu becomes visible whenever it is not VISIBLE, so both INVISIBLE and GONE
            // switch to VISIBLE, and VISIBLE switches to GONE through isVisible.
            val cl = view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)
            cl?.run {
                this.isVisible = visibility != View.VISIBLE
            }
        }
    }

    /**
     * Each of the three menu listeners shows its setting's icon on the menu button, closes the
     * menu and leaves only its own seek bar visible out of the brush, hardness and opacity bars.
     */
    private inner class SizeMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            view?.findViewById<AppCompatImageView>(R.id.iv_clone_stamp_menu_content)
                ?.setImageResource(R.drawable.e_ic_clone_stamp_size)
            view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_hardness_size)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_opacity_size)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_brush_size)?.let { it.isVisible = true }
        }
    }

    private inner class HardnessMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            view?.findViewById<AppCompatImageView>(R.id.iv_clone_stamp_menu_content)
                ?.setImageResource(R.drawable.e_ic_clone_stamp_hardness)
            view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_hardness_size)?.let { it.isVisible = true }
            view?.findViewById<SeekBar>(R.id.sb_opacity_size)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_brush_size)?.let { it.isVisible = false }
        }
    }

    private inner class OpacityMenuClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            if (isTouching()) return
            view?.findViewById<AppCompatImageView>(R.id.iv_clone_stamp_menu_content)
                ?.setImageResource(R.drawable.e_ic_clone_stamp_opacity)
            view?.findViewById<ConstraintLayout>(R.id.cl_clone_stamp_menu)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_hardness_size)?.let { it.isVisible = false }
            view?.findViewById<SeekBar>(R.id.sb_opacity_size)?.let { it.isVisible = true }
            view?.findViewById<SeekBar>(R.id.sb_brush_size)?.let { it.isVisible = false }
        }
    }

    /**
     * Applied to the share-ad receiver in initView; when the ad closes it exports the bitmap
     * stored by export(), and does nothing if export has not stored one yet.
     */
    private inner class AdListenerConfig : (SimpleAdListener) -> Unit {
        override fun invoke(simpleAdListener: SimpleAdListener) {
            simpleAdListener.onAdClose {
                maskBitmap?.let {
                    ExportServiceWrap.exportImage(
                        requireActivity(),
                        rewardRequestCode,
                        it
                    )
                }
            }
        }
    }

    var imageUri: Uri? = null
    /**
     * Set up asynchronously by initRemoveView, so every use goes through a null-safe call.
     */
    var removeView: RemoveView? = null
    /**
     * Holds the bitmap returned by removeView.save() in export, kept so the ad-close callback can
     * export it again.
     */
    private var maskBitmap: Bitmap? = null
    /**
     * The pending 30 s fallback started by countDown; onDestroyView cancels it.
     */
    var countDownJob: Job? = null
    private var shareAdReceiver: AdBroadcastReceiver? = null

    /**
     * Starts as remove object until initView reads the argument; switchMenu overwrites it each
     * time the tool changes.
     */
    var currentStatus: Int = STATUS_REMOVE_OBJECT

    var resultBitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.e_fragment_remove_brush

    override fun loadData() {}

    /**
     * Created as a property initializer, so exactly one launcher exists for each fragment
     * instance, made at construction.
     */
    val rewardedVideoLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun initView(rootView: View) {
        // Bundle.getInt returns 0 for a missing key, so the elvis fallback applies only when
        // arguments is null; a missing key gives 0, which matches no STATUS value.
        currentStatus = arguments?.getInt("intent_remove_fun_type") ?: STATUS_REMOVE_OBJECT
        context?.analysis(
            when (currentStatus) {
                STATUS_BLEMISH_REMOVAL -> R.string.anal_blemish
                STATUS_CLONE_STAMP -> R.string.anal_clone
                else -> R.string.anal_remove
            },
            R.string.anal_edit_photo,
            R.string.anal_page_open
        )

        // show save or next icon
        iv_export.setImageResource(
            if (currentStatus == STATUS_REMOVE_OBJECT) {
                R.drawable.e_ic_white_next
            } else {
                R.drawable.e_ic_white_save
            }
        )

        iv_close.setOnClickListener(BackClickListener())
        // These listeners are given the fragment so they can call back into members such as
        // isTouching, inpaint, export and switchMenu.
        iv_export.setOnClickListener(RemoveBrushFragmentInitClickView2(this))
        iv_go.setOnTouchListener(GoTouchListener(this))
        iv_go.setOnClickListener(GoClickListener(this))
        iv_undo.setOnClickListener(UndoClickListener(this))
        iv_redo.setOnClickListener(RedoClickListener(this))
        iv_tutorial.setOnClickListener(TutorialClickListener(this))

        cl_remove_brush.setOnClickListener(BrushClickListener(this))
        cl_remove_brush_eraser.setOnClickListener(EraserClickListener(this))
        cl_clone_stamp_paint.setOnClickListener(ClonePaintClickListener())
        cl_clone_stamp_eraser.setOnClickListener(CloneEraserClickListener())
        iv_clone_stamp_menu_content.setOnClickListener(MenuToggleClickListener())
        cl_size.setOnClickListener(SizeMenuClickListener())
        cl_feather.setOnClickListener(HardnessMenuClickListener())
        cl_alpha.setOnClickListener(OpacityMenuClickListener())

        // The brush bar serves the remove-object and clone tools (switchMenu caps it at 50 for
        // clone), while the blemish bar is used only in blemish mode.
        sb_brush_size.setOnSeekBarChangeListener(BrushSizeListener(this))
        sb_blemish_size.setOnSeekBarChangeListener(EraserSizeListener(this))
        sb_hardness_size.setOnSeekBarChangeListener(CloneHardnessListener(this))
        sb_opacity_size.setOnSeekBarChangeListener(CloneAlphaListener(this))

        // RemoveView setup runs in a coroutine, so listeners may fire before removeView is
        // assigned; their null-safe calls then do nothing.
        launch {
            initRemoveView()
        }

        // ad share
        val receiver = AdBroadcastReceiver.register(requireActivity(), "remove_brush_share_ad")
        // Kept so onDestroy can unregister the receiver registered here.
        shareAdReceiver = receiver
        receiver.configureListener(AdListenerConfig())
    }

    /**
     * The safe call on cl_progress_bar makes this false rather than throwing when the synthetic
     * view lookup returns null.
     */
    fun isTouching() =
        removeView?.isTouching() == true || cl_progress_bar?.visibility == View.VISIBLE

    /**
     * Each branch shows only the bottom bar its tool needs and binds that tool's pen; a value
     * outside the three constants only updates currentStatus.
     */
    fun switchMenu(status: Int) {
        currentStatus = status
        when (status) {
            STATUS_REMOVE_OBJECT -> {
                removeView?.enableZoomer(true)
                removeView?.setEnableOnlyScale(false)
                cl_bottom.visibility = View.VISIBLE
                cl_clone_stamp_bottom_bar.visibility = View.GONE
                cl_clone_stamp_menu_content.visibility = View.GONE
                cl_blemish_bottom_bar.visibility = View.GONE
                cl_remove_brush.isSelected = true
                // The first-use flag defaults to true and is cleared right after showing, so the
                // automatic tutorial appears once, while showTutorial can still open it on demand.
                if (SPUtil.getSP("first_use_remove_object", true)) {
                    TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsRemoveObject")
                    SPUtil.setSP("first_use_remove_object", false)
                }
            }
            STATUS_BLEMISH_REMOVAL -> {
                // Caps the blemish size bar.
                sb_blemish_size.max = 75
                removeView?.enableZoomer(false)
                cl_bottom.visibility = View.GONE
                cl_clone_stamp_bottom_bar.visibility = View.GONE
                cl_clone_stamp_menu_content.visibility = View.GONE
                cl_blemish_bottom_bar.visibility = View.VISIBLE
                sb_brush_size.visibility = View.GONE
                switchToBlemishBrush()
                if (SPUtil.getSP("first_use_blemish_removal", true)) {
                    TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsBlemishRemoval")
                    SPUtil.setSP("first_use_blemish_removal", false)
                }
            }
            STATUS_CLONE_STAMP -> {
                // SeekBar starts at 0 by default, so the clone brush size ranges from 0 to 50.
                sb_brush_size.max = 50
                removeView?.enableZoomer(false)
                cl_bottom.visibility = View.GONE
                cl_clone_stamp_bottom_bar.visibility = View.VISIBLE
                cl_clone_stamp_menu_content.visibility = View.VISIBLE
                cl_blemish_bottom_bar.visibility = View.GONE
                sb_brush_size.visibility = View.VISIBLE
                cl_clone_stamp_paint.isSelected = true
                initCloneStamp()
                if (SPUtil.getSP("first_use_clone_stamp", true)) {
                    TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsClone")
                    SPUtil.setSP("first_use_clone_stamp", false)
                }
            }
        }
    }

    /**
     * The mode is set before the pen, and the new detector is stored under the BLEMISH_BRUSH key,
     * replacing any earlier one.
     */
    private fun switchToBlemishBrush() {
        removeView?.currentMode = RemoveView.Mode.BLEMISH_REMOVAL
        removeView?.setPen(RemovePen.BLEMISH_BRUSH)

        val onBlemishRemovalGestureListener = OnBlemishRemovalGestureListener(removeView)
        // Each blemish tap is repaired by BlemishBrushListener around the touched point.
        onBlemishRemovalGestureListener.setOnBlemishBrushListener(BlemishBrushListener(this))
        val touchDetector = TouchDetector(context, onBlemishRemovalGestureListener)

        removeView?.bindTouchDetector(RemovePen.BLEMISH_BRUSH, touchDetector)
    }

    // black mask with a white filled circle marking the area to repair
    fun createMaskBitmap(width: Int, height: Int, x: Float, y: Float, radius: Float): Bitmap {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        canvas.drawColor(Color.BLACK)
        val paint = Paint()
        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        paint.isAntiAlias = true
        canvas.drawCircle(x, y, radius, paint)
        return bitmap
    }

    // Emits the current source bitmap together with the painted mask
    private fun getInputBitmaps(): Observable<Pair<Bitmap, Bitmap>> = Observable.create { emitter ->
        val topItem = removeView?.topItem
        if (topItem == null) {
            if (!emitter.isDisposed) {
                emitter.onError(Throwable("top item is null"))
            }
            return@create
        }
        try {
            // A mutable ARGB_8888 copy is taken so later work on the source does not touch
            // removeView.bitmap; it is set as the top item's background before the validity check
            // runs.
            val sourceBitmap = removeView?.bitmap?.copy(Bitmap.Config.ARGB_8888, true)
            topItem.background = sourceBitmap
            val mask = removeView?.maskBitmap
            if (!mask.isUseful() || !sourceBitmap.isUseful()) {
                emitter.onError(Throwable("bitmap is invalid"))
                return@create
            }
            if (!emitter.isDisposed) {
                // The non-null assertions depend on isUseful having rejected null mask and source
                // values just above.
                emitter.onNext(Pair(sourceBitmap!!, mask!!))
                emitter.onComplete()
            }
        } catch (e: Throwable) {
            if (!emitter.isDisposed) {
                emitter.onError(e)
            }
        }
    }

    /**
     * Sends the painted mask with the current bitmap to the inpaint service (or the local
     * inpaint); the consumers add the result and undo what startInpaint set.
     */
    suspend fun inpaint(useService: Boolean) {
        // The subscription is kept in inpaintDisposables so that countDown and onDestroyView can
        // stop it with clear().
        startInpaint()
        inpaintDisposables.add(
            getInputBitmaps()
                .flatMap(if (useService) ServiceInpaintFunction else InpaintFunction)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    InpaintResultConsumer(this),
                    InpaintErrorConsumer(this),
                    InpaintCompleteAction(this)
                )
        )
    }

    /**
     * After 30000 ms (30 s) this clears inpaintDisposables and calls inpaint(false);
     * cancelling the job during the delay skips all of it.
     */
    fun countDown() {
        // The job runs on the IO dispatcher, so the fallback inpaint(false) subscribes from there;
        // results are still delivered on the main thread by observeOn.
        countDownJob = launch(Dispatchers.IO) {
            delay(30000L)
            // The pending inpaint subscription is cleared before the fallback starts, so only the
            // local result reaches the consumers; clear() rather than dispose() keeps the
            // composite able to accept the new subscription.
            inpaintDisposables.clear()
            context?.analysis("消除超时退出")
            inpaint(false)
        }
    }

    /**
     * lock and unLock switch touch handling on RemoveView and do nothing when it has not been
     * created yet.
     */
    fun lock() {
        if (removeView != null) {
            removeView!!.setEnableTouch(false)
        }
    }

    fun unLock() {
        if (removeView != null) {
            removeView!!.setEnableTouch(true)
        }
    }

    fun showTutorial() {
        when (currentStatus) {
            STATUS_REMOVE_OBJECT -> TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsRemoveObject")
            STATUS_BLEMISH_REMOVAL -> TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsBlemishRemoval")
            STATUS_CLONE_STAMP -> TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsClone")
        }
    }

    /**
     * showRewarded and toReplaceSky just start their suspend versions in a coroutine so
     * non-suspending listeners can call them.
     */
    fun showRewarded(clickPos: Int) {
        launch {
            showRewardedSuspend(clickPos)
        }
    }

    fun toReplaceSky() {
        launch {
            toReplaceSkySuspend()
        }
    }

    /**
     * The result comes back through onActivityResult with the given requestCode.
     */
    fun toVip(clickPos: Int, requestCode: Int) {
        SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(this, clickPos, requestCode)
    }

    /**
     * If save returns null, return@withContext skips storing, writing and exporting, but the
     * loading view is still hidden afterwards because that step runs outside withContext.
     */
    fun export() {
        launch {
            view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = true }
            withContext(Dispatchers.IO) {
                val maskBitmap = removeView?.save() ?: return@withContext

                this@RemoveBrushFragment.maskBitmap = maskBitmap
                // Uri.path is used as a file path here, so the bitmap is written only when
                // imageUri is set.
                imageUri?.let { BitmapUtil.saveBitmap(maskBitmap, it.path) }

                // Switches back to the main dispatcher before requireActivity and the export call,
                // while the saving above stays on IO.
                withContext(Dispatchers.Main) {
                    ExportServiceWrap.exportImage(
                        requireActivity(),
                        rewardRequestCode, maskBitmap
                    )
                }
            }
            view?.findViewById<View>(R.id.view_loading)?.let { it.isVisible = false }
        }
    }

    override fun onDestroyView() {
        // Cancels the countdown job and the inpaint subscriptions so they cannot run on after the view is gone.
        countDownJob?.cancel()
        inpaintDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregisters the receiver and clears the field, so a second call will not unregister it
        // again.
        if (shareAdReceiver != null) {
            activity?.unregisterReceiver(shareAdReceiver)
            shareAdReceiver = null
        }
        super.onDestroy()
    }

    /**
     * These codes match the ones ClickView2 passes: 10124 for remove object, 10125 for blemish
     * removal and 10126 for clone stamp.
     */
    val rewardRequestCode: Int
        get() = when (currentStatus) {
            STATUS_BLEMISH_REMOVAL -> 10125
            STATUS_CLONE_STAMP -> 10126
            else -> 10124
        }

    /**
     * Only RESULT_OK counts: for example, with the clone stamp active, a non-VIP result for 10088
     * calls showRewarded(10126), while 10086 without VIP does nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        when (requestCode) {
            10086 -> {
                if (BaseContext.instance.isVip()) {
                    export()
                }
            }
            10088 -> {
                if (BaseContext.instance.isVip()) {
                    export()
                } else {
                    showRewarded(rewardRequestCode)
                }
            }
        }
    }

    /**
     * Posted (or posted with a delay) by the pen and seek bar listeners to hide the size preview.
     */
    val enablePreviewSizeRunnable = Runnable {
        removeView?.enablePreviewSize(false)
    }

    /**
     * Checked on every resume, so a VIP status gained in another screen removes the ad as soon as
     * this one returns.
     */
    override fun onResume() {
        super.onResume()
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    /**
     * A property initializer, so the composite is created at construction before initView runs,
     * and it outlives view recreation because the fragment only ever clears it.
     */
    val inpaintDisposables = CompositeDisposable()

    fun release() {
        removeView?.release()
    }

    /**
     * The clone paint pen uses the same gesture listener class as the eraser, so only the pen key
     * passed to setPen and bindTouchDetector tells them apart; requireContext throws if the
     * fragment is detached.
     */
    private fun initCloneStamp() {
        removeView?.apply {
            setPen(RemovePen.PAINT)
            val touchDetector = requireContext().run {
                TouchDetector(this, OnEraserTouchGestureListener(removeView))
            }
            bindTouchDetector(RemovePen.PAINT, touchDetector)
        }
    }
}
