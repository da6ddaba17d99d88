/*
 * Hosts a photo-repair screen with three modes, chosen by the integer passed to newInstance:
 * object removal, blemish removal and clone stamp. initView reads the arguments and wires every
 * button and seek bar to removeView. In a coroutine it then decodes the image off the main thread,
 * loads it into removeView as the first item and calls switchMenu to set up that mode's panels and
 * gestures. In blemish mode each brush event builds a circular mask, which inpaint sends with the
 * current bitmap through an RxJava chain on the IO scheduler, and each result is stacked onto
 * removeView as a new item. Export goes straight to ImageExportMiniActivity when isVip() is true;
 * otherwise it goes through the VIP screen and, if that returns OK without VIP, a rewarded video.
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
import android.view.MotionEvent
import android.view.View
import android.widget.SeekBar
import com.sysalor.ad.AdLoad
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.SPUtil
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.view.remove.RemoveItemClear
import com.sysalor.editor.view.remove.RemovePen
import com.sysalor.editor.view.remove.RemoveView
import com.sysalor.editor.view.remove.core.IRemoveItem
import com.sysalor.editor.view.remove.gesture.OnBlemishRemovalGestureListener
import com.sysalor.editor.view.remove.gesture.OnCloneStampGestureListener
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.e_fragment_remove_brush.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.withContext

/**
 * The click handlers share this state: currentStatus picks the mode, removeView does the drawing
 * and keeps the undo history, and isTouching blocks menu clicks while a stroke or an inpaint is in
 * progress.
 */
class RemoveBrushFragment : BaseFragment() {

    companion object {
        /**
         * Stores the image Uri and the mode under the same keys initView reads back; a null uri is
         * stored as is and handed on to the decoder. A funType outside the STATUS constants falls
         * to the remove-object branches for analytics, export and reward codes, but gets the save
         * icon and matches no branch in switchMenu.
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
         * Mode values used by the newInstance arguments, currentStatus, switchMenu, export and the
         * reward request codes.
         */
        const val STATUS_REMOVE_OBJECT = 1
        const val STATUS_BLEMISH_REMOVAL = 2
        const val STATUS_CLONE_STAMP = 3
    }

    private var imageUri: Uri? = null
    private var removeView: RemoveView? = null
    /**
     * The last mask built by the blemish brush. getInputBitmaps reads it when the inpaint chain
     * subscribes on the IO scheduler, not when inpaint is called.
     */
    private var maskBitmap: Bitmap? = null
    /**
     * Set by countDown when an inpaint starts; cancelled when the inpaint chain completes and in
     * onDestroyView.
     */
    private var countDownJob: Job? = null
    /**
     * Registered in initView. onDestroy unregisters it and nulls the field so it is unregistered
     * only once.
     */
    private var shareAdReceiver: AdBroadcastReceiver? = null

    /**
     * Set from the arguments in initView and again in switchMenu; read by the icon choice, the
     * size menu, showTutorial, export and getRewardRequestCode.
     */
    private var currentStatus: Int = STATUS_REMOVE_OBJECT

    /**
     * Holds the last bitmap taken from removeView.getResultBitmap by export or toReplaceSky.
     */
    private var resultBitmap: Bitmap? = null

    override fun getLayoutId(): Int = R.layout.e_fragment_remove_brush

    override fun loadData() {}

    /**
     * Built during construction from this fragment; showRewarded launches it and reads isRewarded
     * from the result, treating a null result as not rewarded.
     */
    private val rewardedVideoLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean> =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    override fun initView(rootView: View) {
        // getInt returns 0 when the key is absent, so the elvis default applies only when
        // arguments itself is null; a missing key gives 0, which matches no STATUS constant.
        currentStatus = arguments?.getInt("intent_remove_fun_type") ?: STATUS_REMOVE_OBJECT
        // Logs a page-open event whose first resource depends on the mode; any mode other than
        // blemish or clone is logged as remove.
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

        // Closing hands off to the activity's back handling.
        iv_close.setOnClickListener { activity?.onBackPressed() }

        // VIP users export at once. Others open the VIP screen with request code 10088 and the
        // mode's reward code as the click position, and onActivityResult then either exports or
        // offers a rewarded video.
        iv_export.setOnClickListener {
            if (BaseContext.instance.isVip()) {
                export()
            } else {
                toVip(getRewardRequestCode(), 10088)
            }
        }

        // Pressing iv_go shows a brush-size preview. Its size depends on where the finger lands
        // and is set only on ACTION_DOWN, not on moves.
        iv_go.setOnTouchListener { _, event ->
            val action = event.action and MotionEvent.ACTION_MASK
            if (action == MotionEvent.ACTION_DOWN) {
                // event.y / height runs from 0 at the top to 1 at the bottom, so the size goes
                // linearly from PREVIEW_SIZE_LARGE down to PREVIEW_SIZE_NORMAL; a press halfway
                // down gives the midpoint of the two.
                removeView?.setPreviewSize(
                    RemoveView.PREVIEW_SIZE_LARGE -
                            (RemoveView.PREVIEW_SIZE_LARGE - RemoveView.PREVIEW_SIZE_NORMAL) * (event.y / iv_go.height)
                )
                removeView?.enablePreviewSize(true)
                // Cancels a pending hide left over from an earlier release, so the preview stays
                // up while the button is held.
                iv_go.removeCallbacks(enablePreviewSizeRunnable)
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                // The preview hides 1.5 s after lift or cancel, through enablePreviewSizeRunnable.
                iv_go.postDelayed(enablePreviewSizeRunnable, 1500L)
            }
            false
        }
        // The empty click listener makes iv_go clickable, so it keeps receiving the touch sequence
        // after ACTION_DOWN even though the touch listener returns false; all the work is done in
        // the touch listener.
        iv_go.setOnClickListener { }
        // Undo and redo are handled entirely by removeView.
        iv_undo.setOnClickListener { removeView?.undo() }
        iv_redo.setOnClickListener { removeView?.redo() }

        iv_tutorial.setOnClickListener {
            // Ignored while a stroke or an inpaint is running, like the pen buttons below.
            if (!isTouching()) {
                showTutorial()
            }
        }

        // Selects the smart removal pen and shows its eraser button, and resets the clone-stamp
        // buttons so only one tool looks selected. Image levels 1 and 0 on the menu icon track
        // whether the smart pen or the eraser is active.
        cl_remove_brush.setOnClickListener {
            if (!isTouching()) {
                removeView?.setPen(RemovePen.SMART)
                iv_remove_brush_menu_content.setImageLevel(1)
                cl_remove_brush_eraser.visibility = View.VISIBLE
                cl_remove_brush.isSelected = true
                cl_remove_brush_eraser.isSelected = false

                cl_clone_stamp_paint.isSelected = false
                cl_clone_stamp_eraser.isSelected = false
                iv_clone_stamp_menu_content.setImageLevel(1)
                cl_clone_stamp_eraser.visibility = View.GONE
            }
        }

        // Switches to the eraser and hides its own button until the smart pen is chosen again.
        cl_remove_brush_eraser.setOnClickListener {
            if (!isTouching()) {
                removeView?.setPen(RemovePen.ERASE)
                iv_remove_brush_menu_content.setImageLevel(0)
                cl_remove_brush_eraser.visibility = View.GONE
                cl_remove_brush.isSelected = false
                cl_remove_brush_eraser.isSelected = true

                cl_clone_stamp_paint.isSelected = false
                cl_clone_stamp_eraser.isSelected = false
                iv_clone_stamp_menu_content.setImageLevel(1)
                cl_clone_stamp_eraser.visibility = View.GONE
            }
        }

        // Toggles the copy pen. A tap while it is selected sets RemovePen.NO, shows the eraser
        // button and sets level 0; a tap while it is unselected sets COPY and level 1 and hides
        // the eraser button. The remove-object buttons are cleared either way.
        cl_clone_stamp_paint.setOnClickListener {
            if (!isTouching()) {
                cl_remove_brush.isSelected = false
                cl_remove_brush_eraser.isSelected = false
                iv_remove_brush_menu_content.setImageLevel(1)
                cl_remove_brush_eraser.visibility = View.GONE

                cl_clone_stamp_eraser.isSelected = false
                if (cl_clone_stamp_paint.isSelected) {
                    cl_clone_stamp_paint.isSelected = false
                    iv_clone_stamp_menu_content.setImageLevel(0)
                    removeView?.setPen(RemovePen.NO)
                    cl_clone_stamp_eraser.visibility = View.VISIBLE
                } else {
                    cl_clone_stamp_paint.isSelected = true
                    iv_clone_stamp_menu_content.setImageLevel(1)
                    removeView?.setPen(RemovePen.COPY)
                    cl_clone_stamp_eraser.visibility = View.GONE
                }
            }
        }

        // Toggles between ERASE (level 2) and COPY (level 1); the paint button is deselected here
        // in both cases, even when going back to COPY.
        cl_clone_stamp_eraser.setOnClickListener {
            if (!isTouching()) {
                cl_remove_brush.isSelected = false
                cl_remove_brush_eraser.isSelected = false
                iv_remove_brush_menu_content.setImageLevel(1)
                cl_remove_brush_eraser.visibility = View.GONE

                cl_clone_stamp_paint.isSelected = false
                if (cl_clone_stamp_eraser.isSelected) {
                    cl_clone_stamp_eraser.isSelected = false
                    iv_clone_stamp_menu_content.setImageLevel(1)
                    removeView?.setPen(RemovePen.COPY)
                } else {
                    cl_clone_stamp_eraser.isSelected = true
                    iv_clone_stamp_menu_content.setImageLevel(2)
                    removeView?.setPen(RemovePen.ERASE)
                }
            }
        }
        // The empty listener makes this icon clickable, so taps on it are consumed by the icon
        // itself.
        iv_clone_stamp_menu_content.setOnClickListener {}

        // Size, feather and alpha act as a single-choice group. Tapping the open item closes all
        // four seek bars; tapping another item opens only its own bar.
        cl_size.setOnClickListener {
            if (cl_size.isSelected) {
                cl_size.isSelected = false
                cl_feather.isSelected = false
                cl_alpha.isSelected = false
                sb_brush_size.visibility = View.GONE
                sb_blemish_size.visibility = View.GONE
                sb_hardness_size.visibility = View.GONE
                sb_opacity_size.visibility = View.GONE
            } else {
                cl_size.isSelected = true
                cl_feather.isSelected = false
                cl_alpha.isSelected = false
                // Which size bar appears depends on the mode. Clone stamp mode uses sb_brush_size,
                // as remove-object mode does.
                sb_brush_size.visibility = if (currentStatus == STATUS_REMOVE_OBJECT || currentStatus == STATUS_CLONE_STAMP) View.VISIBLE else View.GONE
                sb_blemish_size.visibility = if (currentStatus == STATUS_BLEMISH_REMOVAL) View.VISIBLE else View.GONE
                sb_hardness_size.visibility = View.GONE
                sb_opacity_size.visibility = View.GONE
            }
        }

        // Feather opens the hardness bar, with the same toggle as size.
        cl_feather.setOnClickListener {
            if (cl_feather.isSelected) {
                cl_feather.isSelected = false
                cl_size.isSelected = false
                cl_alpha.isSelected = false
                sb_brush_size.visibility = View.GONE
                sb_blemish_size.visibility = View.GONE
                sb_hardness_size.visibility = View.GONE
                sb_opacity_size.visibility = View.GONE
            } else {
                cl_size.isSelected = false
                cl_feather.isSelected = true
                cl_alpha.isSelected = false
                sb_brush_size.visibility = View.GONE
                sb_blemish_size.visibility = View.GONE
                sb_hardness_size.visibility = View.VISIBLE
                sb_opacity_size.visibility = View.GONE
            }
        }

        // Alpha opens the opacity bar, with the same toggle as size.
        cl_alpha.setOnClickListener {
            if (cl_alpha.isSelected) {
                cl_alpha.isSelected = false
                cl_feather.isSelected = false
                cl_size.isSelected = false
                sb_brush_size.visibility = View.GONE
                sb_blemish_size.visibility = View.GONE
                sb_hardness_size.visibility = View.GONE
                sb_opacity_size.visibility = View.GONE
            } else {
                cl_alpha.isSelected = true
                cl_feather.isSelected = false
                cl_size.isSelected = false
                sb_brush_size.visibility = View.GONE
                sb_blemish_size.visibility = View.GONE
                sb_hardness_size.visibility = View.GONE
                sb_opacity_size.visibility = View.VISIBLE
            }
        }

        // The decode runs on Dispatchers.IO, and the code after withContext resumes on the
        // launching dispatcher before it touches removeView.
        launch {
            imageUri = arguments?.getParcelable("intent_image_uri")
            val bitmap = withContext(Dispatchers.IO) {
                // Decodes with RemoveView.BITMAP_SIZE as the size argument. The same bitmap
                // becomes both the view's base and the background of the single starting
                // RemoveItemClear.
                BitmapLoadUtils.decodeUri(context, imageUri, RemoveView.BITMAP_SIZE)
            }
            val items = mutableListOf<IRemoveItem>().apply {
                add(RemoveItemClear(removeView).apply {
                    background = bitmap
                })
            }
            removeView?.loadItems(bitmap, items)

            // switchMenu runs only after loading, because the clone-stamp branch reads
            // removeView.getBitmap and getTopItem.
            switchMenu(currentStatus)
        }

        // Every seek bar reacts only to user drags, so setting max in switchMenu or changing
        // progress in code never reaches removeView.
        sb_brush_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Brush size is the raw progress, from 0 to the bar's max (50 in clone-stamp
                    // mode).
                    removeView?.setRemovePenSize(progress.toFloat())
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        sb_blemish_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // The radius is offset by REMOVE_AREA_MIN_RADIUS_BASE, so progress 0 still
                    // gives the base radius and the max of 75 gives the base plus 75.
                    removeView?.setRemovePenSize(progress + RemoveView.REMOVE_AREA_MIN_RADIUS_BASE)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        sb_hardness_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    // Hardness is the raw progress as a float.
                    removeView?.hardness = progress.toFloat()
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        sb_opacity_size.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    removeView?.setAlpha(progress)
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {}
        })

        // ad share
        val receiver = AdBroadcastReceiver.register(requireActivity(), "remove_brush_share_ad")
        // Kept so onDestroy can unregister the receiver from the activity.
        shareAdReceiver = receiver
        receiver.configureListener(object : AdBroadcastReceiver.SimpleAdListener() {})
    }

    /**
     * True while the user is drawing on removeView or while the progress overlay is visible during
     * an inpaint; menu clicks check it so the pen cannot change in the middle of a stroke or an
     * inpaint.
     */
    fun isTouching() =
        removeView != null && removeView!!.isTouching || cl_progress_bar?.visibility == View.VISIBLE

    /**
     * Sets up the bars, zoom and gestures for the mode, and shows its tutorial once, using a
     * stored flag per mode that defaults to true and is set to false after the first showing. A
     * status that matches no branch only updates currentStatus.
     */
    private fun switchMenu(status: Int) {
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
                if (SPUtil.getSP("first_use_remove_object", true)) {
                    TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsRemoveObject")
                    SPUtil.setSP("first_use_remove_object", false)
                }
            }
            STATUS_BLEMISH_REMOVAL -> {
                // The blemish bar's max is set to 75 here; the clone-stamp branch sets the brush
                // bar to 50 instead.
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
                sb_brush_size.max = 50
                removeView?.enableZoomer(false)
                cl_bottom.visibility = View.GONE
                cl_clone_stamp_bottom_bar.visibility = View.VISIBLE
                cl_clone_stamp_menu_content.visibility = View.VISIBLE
                cl_blemish_bottom_bar.visibility = View.GONE
                sb_brush_size.visibility = View.VISIBLE
                // Marks the paint button selected to match the COPY pen that initCloneStamp sets.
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
     * Puts removeView in blemish mode and binds a gesture listener to the BLEMISH_BRUSH pen. Each
     * brush event gives x, y and radius; from these a full-size mask is built against the current
     * bitmap and inpaint(true) is started.
     */
    private fun switchToBlemishBrush() {
        removeView?.currentMode = RemoveView.Mode.BLEMISH_REMOVAL
        removeView?.setPen(RemovePen.BLEMISH_BRUSH)

        val onBlemishRemovalGestureListener = OnBlemishRemovalGestureListener(removeView)
        onBlemishRemovalGestureListener.setOnBlemishBrushListener { x, y, radius ->
            val bitmap = removeView?.getBitmap() ?: return@setOnBlemishBrushListener
            // The mask has the current bitmap's width and height, so the two line up pixel for
            // pixel in inpaintBlemish.
            maskBitmap = createMaskBitmap(bitmap.width, bitmap.height, x, y, radius)
            inpaint(true)
        }
        val touchDetector = TouchDetector(context, onBlemishRemovalGestureListener)

        removeView?.bindTouchDetector(RemovePen.BLEMISH_BRUSH, touchDetector)
    }

    /**
     * Binds the clone-stamp gesture to the COPY pen and sets the top item's background to the
     * current bitmap, adding a new RemoveItemClear when there is no item. Copying therefore starts
     * from the latest image.
     */
    fun initCloneStamp() {
        removeView?.currentMode = RemoveView.Mode.CLONE_STAMP
        removeView?.setPen(RemovePen.COPY)

        val onCloneStampTouchListener = OnCloneStampGestureListener(removeView)
        val touchDetector = TouchDetector(context, onCloneStampTouchListener)

        removeView?.bindTouchDetector(RemovePen.COPY, touchDetector)

        removeView?.getTopItem().apply {
            if (this == null) {
                removeView?.addItem(RemoveItemClear(removeView).apply {
                    background = removeView?.getBitmap()
                })
            } else {
                background = removeView?.getBitmap()
            }
        }
    }

    // black mask with a white filled circle marking the area to repair
    private fun createMaskBitmap(width: Int, height: Int, x: Float, y: Float, radius: Float): Bitmap {
        // ARGB_8888 at the image's full size; for a 1000x800 image this is 3,200,000 bytes, and a
        // radius of 30 at (100, 200) marks a disc 60 pixels wide.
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

    /**
     * Emits the current bitmap with the stored mask once, or emits nothing when either is null. It
     * always completes, so the completion handler in inpaint unlocks the view even when nothing
     * ran.
     */
    private fun getInputBitmaps(): Observable<Pair<Bitmap, Bitmap>> =
        Observable.create { emitter ->
            val bitmap = removeView?.getBitmap()
            val mask = maskBitmap
            if (bitmap != null && mask != null) {
                emitter.onNext(Pair(bitmap, mask))
            }
            emitter.onComplete()
        }

    /**
     * Locks the view and shows the progress overlay through a main-dispatcher launch, then
     * subscribes the chain. A result adds a RemoveItemClear holding the repaired bitmap on the
     * main thread. Both an error and completion unlock the view and hide the overlay, but only
     * completion cancels countDownJob.
     */
    private fun inpaint(isBlemish: Boolean) {
        launch(Dispatchers.Main) {
            lock()
            cl_progress_bar?.visibility = View.VISIBLE
            countDown()
        }
        // isBlemish chooses between inpaintBlemish and inpaint; either one maps the bitmap pair to
        // a new bitmap on the IO thread.
        val inpaintObservable = if (isBlemish) {
            getInputBitmaps()
                .map {
                    removeView!!.inpaintBlemish(it.first, it.second)
                }
        } else {
            getInputBitmaps()
                .map {
                    removeView!!.inpaint(it.first, it.second)
                }
        }
        // Added to inpaintDisposables so onDestroyView can dispose of runs that are still pending.
        inpaintDisposables.add(
            inpaintObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ bitmap ->
                    val item = RemoveItemClear(removeView)
                    // Each result is stacked as a new item rather than replacing the image.
                    item.background = bitmap
                    removeView?.addItem(item)
                }, {
                    unLock()
                    cl_progress_bar?.visibility = View.GONE
                }, {
                    countDownJob?.cancel()
                    countDownJob = null
                    unLock()
                    cl_progress_bar?.visibility = View.GONE
                })
        )
    }

    /**
     * Stores the launched job in countDownJob so that inpaint completion and onDestroyView can
     * cancel it.
     */
    private fun countDown() {
        countDownJob = launch(Dispatchers.IO) {
        }
    }

    /**
     * Disables touches on removeView for the length of an inpaint; unLock turns them back on after
     * an error or completion.
     */
    private fun lock() {
        if (removeView != null) {
            removeView!!.setEnableTouch(false)
        }
    }

    private fun unLock() {
        if (removeView != null) {
            removeView!!.setEnableTouch(true)
        }
    }

    /**
     * Shows the current mode's tutorial on demand, using the same keys switchMenu uses on first
     * use, and leaves the first-use flags unchanged.
     */
    private fun showTutorial() {
        when (currentStatus) {
            STATUS_REMOVE_OBJECT -> TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsRemoveObject")
            STATUS_BLEMISH_REMOVAL -> TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsBlemishRemoval")
            STATUS_CLONE_STAMP -> TutorialServiceWrap.showTutorial(childFragmentManager, "TutorialsClone")
        }
    }

    /**
     * Plays a rewarded video keyed by EditorAdIds.REWARDED. Only when the result reports a reward
     * does it log the mode's end event and call export; a null result or no reward does nothing.
     * The codes 10124, 10125 and 10126 come from getRewardRequestCode and match the remove,
     * blemish and clone events.
     */
    private fun showRewarded(requestCode: Int) {
        launch {
            val result = rewardedVideoLauncher.launch(
                this,
                RewardedAdInfoBean().apply {
                    this.rewardedKey = EditorAdIds.REWARDED
                    this.requestCode = requestCode
                }
            )
            if (result?.isRewarded == true) {
                when (requestCode) {
                    10124 -> {
                        Analytics.onEvent(
                            requireContext(),
                            EditorAnalytics.REMOVE_REWARDED_END
                        )
                    }
                    10125 -> {
                        Analytics.onEvent(
                            requireContext(),
                            EditorAnalytics.BLEMISH_REMOVAL_REWARDED_END
                        )
                    }
                    10126 -> {
                        Analytics.onEvent(
                            requireContext(),
                            EditorAnalytics.CLONE_REWARDED_END
                        )
                    }
                }
                export()
            }
        }
    }

    /**
     * Only stores removeView's result bitmap in resultBitmap.
     */
    private fun toReplaceSky() {
        launch {
            resultBitmap = removeView?.getResultBitmap()
        }
    }

    /**
     * clickPos carries the mode's reward code, and the VIP screen's answer comes back to
     * onActivityResult under requestCode.
     */
    private fun toVip(clickPos: Int, requestCode: Int) {
        SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(this, clickPos, requestCode)
    }

    /**
     * Launches the export screen with the result bitmap and an EditorChooseModel naming the mode's
     * tab: clone stamp uses TabRouter.Clone with 2, blemish uses BlemishRemoval with 10, and any
     * other mode uses RemoveObject with 3. Nothing opens when the result is null or the fragment
     * has no activity.
     */
    fun export() {
        launch {
            // The result bitmap is computed on every export, so later edits are included.
            resultBitmap = removeView!!.getResultBitmap()
            val bitmap = resultBitmap
            bitmap?.let {
                activity?.let {
                    when (currentStatus) {
                        STATUS_CLONE_STAMP -> {
                            ImageExportMiniActivity.launch(
                                it,
                                bitmap,
                                EditorChooseModel(TabRouter.Clone, 2)
                            )
                        }
                        STATUS_BLEMISH_REMOVAL -> {
                            ImageExportMiniActivity.launch(
                                it,
                                bitmap,
                                EditorChooseModel(TabRouter.BlemishRemoval, 10)
                            )
                        }
                        else -> {
                            ImageExportMiniActivity.launch(
                                it,
                                bitmap,
                                EditorChooseModel(TabRouter.RemoveObject, 3)
                            )
                        }
                    }
                }
            }
        }
    }

    override fun onDestroyView() {
        // Cancels the countdown job and the inpaint subscriptions so they cannot run on after the
        // view is gone.
        countDownJob?.cancel()
        // clear disposes of the current subscriptions but keeps the composite usable, so a
        // recreated view can add new ones.
        inpaintDisposables.clear()
        super.onDestroyView()
    }

    override fun onDestroy() {
        // Unregisters the receiver registered in initView and nulls the field so it is not
        // unregistered again; nothing happens when the fragment has no activity.
        if (shareAdReceiver != null) {
            activity?.unregisterReceiver(shareAdReceiver)
            shareAdReceiver = null
        }
        super.onDestroy()
    }

    /**
     * Maps the mode to the rewarded request code that showRewarded switches on and that toVip
     * passes as the click position; unknown modes get 10124.
     */
    fun getRewardRequestCode() =
        when (currentStatus) {
            STATUS_BLEMISH_REMOVAL -> 10125
            STATUS_CLONE_STAMP -> 10126
            else -> 10124
        }

    /**
     * Ignores any result that is not OK. 10088 comes back from the export button's VIP screen: if
     * the user is now VIP it exports, otherwise it offers a rewarded video for the mode. 10086
     * exports only for VIP users.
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
                    showRewarded(getRewardRequestCode())
                }
            }
        }
    }

    /**
     * Hides the size preview; it is posted 1.5 s after iv_go is released and removed on the next
     * press.
     */
    private val enablePreviewSizeRunnable = Runnable {
        removeView?.enablePreviewSize(false)
    }

    /**
     * Checks on every resume, so once isVip() is true the ad view is removed as soon as the user
     * returns to this screen.
     */
    override fun onResume() {
        super.onResume()
        if (BaseContext.instance.isVip()) {
            AdLoad.removeAdView(ll_ad_content)
        }
    }

    /**
     * Holds every inpaint subscription; cleared in onDestroyView.
     */
    val inpaintDisposables = CompositeDisposable()

    /**
     * Passes the release on to removeView, and does nothing when removeView is null.
     */
    fun release() {
        removeView?.release()
    }
}
