/*
 * Runs an image cutout editor. It copies the bitmap from BitmapCache into a mutable ARGB_8888 copy
 * and hands it to a DoodleView placed in fl_editor. The tool buttons go through selectFunction,
 * which records funType and reconfigures the view's pen, mode and touch handling. The seek bar and
 * the options popup write the current tool's setting into doodleSize, which is stored as JSON in
 * the "cutout" shared preferences each time a drag ends. Cutout requests run viewModel.cutout in
 * lifecycleScope behind a wait dialog and apply the result as the view's mask. onDestroyView
 * cancels that job before recycling the bitmaps.
 */
package com.sysalor.editor.fragment.cutout

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.PopupWindow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.service.cutout.wrap.AIServiceWrap
import com.sysalor.component.service.editor.CutoutOptions
import com.sysalor.component.service.jump.wrap.JumpServiceImplWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.BaseActivity
import com.sysalor.editor.activity.CutoutActivity
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.repository.tutorial.CUTOUT_LASSO_TUTORIAL
import com.sysalor.editor.service.fragment.FragmentSwitchInterface
import com.sysalor.editor.view.doodle.DoodleColor
import com.sysalor.editor.view.doodle.DoodlePen
import com.sysalor.editor.view.doodle.DoodleShape
import com.sysalor.editor.view.doodle.DoodleView
import com.sysalor.editor.view.doodle.data.DoodleSize
import com.sysalor.editor.view.doodle.gesture.DoodleOnColorRemovalTouchGestureListener
import com.sysalor.editor.view.doodle.gesture.DoodleOnEraserTouchGestureListener
import com.sysalor.editor.view.doodle.gesture.DoodleOnMoveTouchGestureListener
import com.sysalor.editor.view.doodle.gesture.DoodleOnRestoreTouchGestureListener
import com.sysalor.editor.view.doodle.gesture.DoodleOnTouchGestureListener
import com.sysalor.editor.view.gesture.TouchDetector
import com.sysalor.editor.viewmodel.CutoutViewModel
import com.google.gson.Gson
import kotlinx.android.synthetic.main.e_fragment_cut_out.*
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class CutoutFragment : BaseFragment() {

    companion object {
        /**
         * Name of the shared preferences file that both initView and saveDoodleSize use for the
         * persisted DoodleSize JSON.
         */
        const val SP_NAME = "cutout"

        /**
         * CutoutOptions
         */
        const val CUTOUT_OPTIONS = "CUTOUT_OPTIONS"

        /**
         * 进入编辑页的源地址
         */
        const val ENTER_FROM = "enter_from"

        /**
         * Both arguments are read back in initView. putSerializable requires CutoutOptions to be
         * Serializable.
         */
        fun newInstance(enterFrom: String, cutoutOptions: CutoutOptions): CutoutFragment {
            val args = Bundle()
            args.putString(ENTER_FROM, enterFrom)
            args.putSerializable(CUTOUT_OPTIONS, cutoutOptions)
            val fragment = CutoutFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * 保存的画笔尺寸
         */
        const val KEY_DOODLE_SIZE = "doodle_size"
        /**
         * Only this request code, together with RESULT_OK, is forwarded by onActivityResult.
         */
        const val REQUEST_REPLACE_BG = 3001

        /**
         * Values held in funType. They choose which DoodleSize fields updateSize writes and which
         * rows openOptWindow shows.
         */
        const val FUN_LASSO = 0 //套索
        const val FUN_DETAIL = 1 //细节
        const val FUN_SMART = 2 //智能
        const val FUN_ERASE = 3 //擦除
        const val FUN_RESTORE = 4 //恢复

        /**
         * Values held in sizeOptType. They overlap numerically with nothing they are compared
         * against, because updateSize only compares them with sizeOptType.
         */
        const val SIZE_OPT_OFFSET = 6;
        const val SIZE_OPT_ALPHA = 7;
        const val SIZE_OPT_FEATHER = 8;
        const val SIZE_OPT_SIZE = 5;
        const val SIZE_OPT_TOLERANCE = 9;

        /**
         * The background button cycles through these with (defaultMode + 1) % 3, for example 2 → 0
         * → 1 → 2.
         */
        const val SWITCH_BG_LAYER = 0
        const val SWITCH_BG_WHITE = 1
        const val SWITCH_BG_BLACK = 2

    }

    /**
     * Built from BitmapCache.inputBitmap and recycled in onDestroyView. sourceBitmap is a mutable
     * copy of it, so edits leave this bitmap untouched.
     */
    private var originalBitmap: Bitmap? = null //原合成图
    var sourceBitmap: Bitmap? = null //原合成图
    var doodleView: DoodleView? = null //操作画笔类，含透明图层

    /**
     * Set true in openOptWindow and reset to false only by the popup's dismiss listener.
     */
    var optWindowShown = false //检测设置显隐
    var optWindow: PopupWindow? = null //设置窗口显示信息

    private var cutoutWaitDialog: DialogFragment? = null //抠图数据加载窗

    var dialog: DialogFragment? = null

    /**
     * The latest cutout coroutine. onDestroyView cancels it before the bitmaps it reads are
     * recycled.
     */
    var cutoutJob: Job? = null

    //进入编辑页的源地址
    var enterFrom: String = "from_com_editor_cutout_replace_bg"

    //保存的画笔尺寸信息
    var doodleSize: DoodleSize = DoodleSize()

    /**
     * Starts on the black background. Each press of iv_cutout_bg_mode advances it.
     */
    var defaultMode = SWITCH_BG_BLACK //默认背景模式

    val viewModel: CutoutViewModel by viewModels()

    var subVipMainLauncher = SubscriptionVipServiceImplWrap.mainSubVipLauncherByIntent(this)

    /**
     * Switching tools does not reset this. If TOLERANCE was chosen under the smart tool and the
     * user then switches to erase, updateSize finds no matching branch and does nothing until
     * another row is picked.
     */
    var sizeOptType = SIZE_OPT_SIZE

    /**
     * Overwritten by selectFunction. The DoodleView's ready callback switches to lasso, so this
     * starting value is replaced once the canvas is ready.
     */
    var funType = FUN_DETAIL

    var cutoutOptions: CutoutOptions = CutoutOptions()

    /**
     * SPUtil reads this key with a default of true, so the lasso tutorial shows once per install.
     */
    private val lassoTutorialSpKey = "sp_first_show_lasso_tutorial"

    override fun getLayoutId(): Int = R.layout.e_fragment_cut_out


    /**
     * Clearing autoCutout before the click means a later call to loadData does not start a second
     * automatic cutout. performClick routes through cl_auto's listener, which calls
     * cutoutImage(true).
     */
    override fun loadData() {
        if (cutoutOptions.autoCutout) {
            cutoutOptions.autoCutout = false
            cl_auto.performClick()
        }
    }

    override fun initView(rootView: View) {
        // Keeps the default CutoutOptions when the argument is missing or has a different type.
        val options = arguments?.getSerializable(CUTOUT_OPTIONS)
        if (options != null && options is CutoutOptions) {
            cutoutOptions = options
        }
        originalBitmap = BitmapUtil.createdBitmap(BitmapCache.inputBitmap)
        // finish() does not stop this method. sourceBitmap stays null here, so the later check
        // also finishes and no DoodleView is built.
        if (!BitmapUtil.isUseful(originalBitmap)) {
            activity?.finish()
        } else {
            // A mutable copy is handed to DoodleView, so drawing never alters originalBitmap.
            sourceBitmap = originalBitmap?.copy(Bitmap.Config.ARGB_8888, true)
            enterFrom = arguments?.getString(ENTER_FROM)
                ?: "from_com_editor_cutout_replace_bg"
        }
        // A missing or empty JSON string falls back to a fresh DoodleSize. Otherwise every saved
        // tool setting is restored at once.
        context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.let {
            val jsonStr = it.getString(KEY_DOODLE_SIZE, "")
            doodleSize = if (TextUtils.isEmpty(jsonStr))
                DoodleSize()
            else
                Gson().fromJson<DoodleSize>(jsonStr, DoodleSize::class.java)
        }
        if (sourceBitmap.isUseful() && context != null) {
            sourceBitmap?.let {
                // The third argument is passed as true. The lambda runs once the canvas is ready
                // and puts the editor into lasso mode.
                doodleView = DoodleView(
                    requireContext(),
                    it,
                    true,
                    {
                        // 画布就绪后进入套索模式
                        switchToLasso()
                    },
                    CutoutFragmentDoodleListener(this)
                )
                doodleView?.let {
                    it.isTouchLiveData?.observe(this, Observer<Boolean> { touching ->
                        // 触摸画布时收起设置窗口
                        if (touching == true) {
                            closeOptWindow()
                        }
                    })
                    it.isDrawableOutside = false
                    // Zoom is limited to between 0.2× and 5× the canvas scale.
                    it.doodleMinScale = 0.2f
                    it.doodleMaxScale = 5.0f
                    it.enableZoomer(true)
                    //增加默认手势检测器
                    it.defaultTouchDetector =
                        TouchDetector(requireContext(), DoodleOnTouchGestureListener(it, null))
                    //增加移动手势检测器
                    it.moveTouchDetector =
                        TouchDetector(requireContext(), DoodleOnMoveTouchGestureListener(it))
                    // A width and height of -1 are ViewGroup.LayoutParams.MATCH_PARENT, so the
                    // canvas fills fl_editor.
                    fl_editor.addView(it, -1, -1)
                }
            }
        } else {
            activity?.finish()
        }
        //细节功能初始时隐藏
        cl_detail.visibility = View.GONE

        //点击事件设置
        iv_tutorial.setOnClickListener {
            TutorialServiceWrap.showTutorial(parentFragmentManager, CUTOUT_LASSO_TUTORIAL)
        }

        iv_back.setOnClickListener { onBackPressed() }
        iv_undo.setOnClickListener { doodleView?.undo() }
        iv_redo.setOnClickListener { doodleView?.redo() }
        iv_export
            .setOnClickListener { doodleView?.save() }

        // The automatic button passes true. The manual arrow iv_go, visible only in lasso mode,
        // passes false, so both paths share cutoutImage.
        cl_auto.setOnClickListener { cutoutImage(true) }
        cl_detail.setOnClickListener { switchToDetail() }
        cl_smart.setOnClickListener { switchToSmartErase() }
        cl_erase.setOnClickListener { switchToErase() }
        cl_restore
            .setOnClickListener { switchToRestore() }
        cl_lasso.setOnClickListener {
            switchToLasso()
            firstShowLassoTutorial()
        }

        iv_go.setOnClickListener { cutoutImage(false) }

        iv_cutout_bg_mode
            .setOnClickListener {
                // 依次切换图层、白色、黑色背景
                defaultMode = (defaultMode + 1) % 3
                // Passes the new mode value, 0 to 2, straight to the view.
                doodleView?.setBgMode(defaultMode)
            }

        seek_bar_opt_size
            .setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                    // fromUser is not checked. Any progress change is applied to whichever tool
                    // and setting are currently selected.
                    updateSize(progress)
                }

                override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                }

                override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                    // Persisting only when a drag ends writes one snapshot per gesture instead of
                    // one per progress tick.
                    saveDoodleSize()
                }
            })

        // optWindowShown decides between closing and opening, so the same button toggles the
        // popup.
        cl_options.setOnClickListener {
            if (optWindowShown) {
                closeOptWindow()
            } else {
                openOptWindow()
            }
        }

        // The starting progress comes from magicRefineSize whatever tool becomes active.
        seek_bar_opt_size.setProgress(doodleSize.magicRefineSize.toFloat()) //设置画笔大小
    }

    /**
     * Dismissing fires the listener set in openOptWindow, which clears both optWindowShown and
     * optWindow.
     */
    fun closeOptWindow() {
        optWindow?.dismiss()
    }

    private fun showCutoutImageWaitDialog() {
        // The dialog gets a SubVipLaunchAction bound to this fragment, and the reference is kept
        // so dismissCutoutImageWaitDialog can close it.
        cutoutWaitDialog = AIServiceWrap.getCutoutImageWaitDialogInstance(SubVipLaunchAction(this))
        cutoutWaitDialog?.show(parentFragmentManager, "cutoutImageWaitDialog")
    }

    /**
     * Nulling the field makes a repeated call a no-op.
     */
    fun dismissCutoutImageWaitDialog() {
        cutoutWaitDialog?.dismiss()
        cutoutWaitDialog = null
    }

    /**
     * Nothing happens, not even the dialog, unless sourceBitmap is usable. The dialog is dismissed
     * before the result is checked, so an unusable result still closes it and simply leaves the
     * mask unchanged.
     */
    fun cutoutImage(auto: Boolean) {
        if (sourceBitmap.isUseful()) {
            showCutoutImageWaitDialog()
            cutoutJob = lifecycleScope.launch {
                // Reads the field again inside the coroutine, because onDestroyView may have
                // nulled it before the body runs.
                val bitmap = sourceBitmap ?: return@launch
                val result = viewModel.cutout(bitmap, auto)
                dismissCutoutImageWaitDialog()
                if (result.isUseful()) {
                    doodleView?.setMaskBitmap(result)
                }
            }
        }
    }

    /**
     * 首次进入套索时显示教程
     */
    fun firstShowLassoTutorial() {
        // The flag defaults to true, is shown once, and is then stored as false.
        if (SPUtil.getSP(lassoTutorialSpKey, true)) {
            TutorialServiceWrap.showTutorial(parentFragmentManager, CUTOUT_LASSO_TUTORIAL)
            SPUtil.setSP(lassoTutorialSpKey, false)
        }
    }

    /**
     * Builds a fresh popup view each time. Every setting row writes its SIZE_OPT value into
     * sizeOptType and closes the window, so the next seek bar change edits that setting.
     */
    fun openOptWindow() {
        context?.let {
            val optWindowView = LayoutInflater.from(it).inflate(R.layout.e_window_pop_opt, null)
            val popSize = optWindowView.findViewById<ConstraintLayout>(R.id.cl_size)
            popSize.setOnClickListener {
                sizeOptType = SIZE_OPT_SIZE
                closeOptWindow()
            }
            val popOffset = optWindowView.findViewById<ConstraintLayout>(R.id.cl_offset)
            popOffset.setOnClickListener {
                sizeOptType = SIZE_OPT_OFFSET
                closeOptWindow()
            }
            val popFeather = optWindowView.findViewById<ConstraintLayout>(R.id.cl_feather)
            popFeather.setOnClickListener {
                sizeOptType = SIZE_OPT_FEATHER
                closeOptWindow()
            }
            val popAlpha = optWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha)
            popAlpha.setOnClickListener {
                sizeOptType = SIZE_OPT_ALPHA
                closeOptWindow()
            }
            val popTol = optWindowView.findViewById<ConstraintLayout>(R.id.cl_tol)
            popTol.setOnClickListener {
                sizeOptType = SIZE_OPT_TOLERANCE
                closeOptWindow()
            }
            val popTrans = optWindowView.findViewById<ConstraintLayout>(R.id.cl_trans)
            val popBlur = optWindowView.findViewById<ConstraintLayout>(R.id.cl_blur)
            // Size, offset, feather, alpha and tolerance start visible and trans and blur hidden.
            // Rows the current tool lacks are then hidden, so, for example, FUN_ERASE keeps size,
            // offset and feather, and FUN_RESTORE keeps size, offset and alpha.
            popSize.visibility = View.VISIBLE
            popOffset.visibility = View.VISIBLE
            popFeather.visibility = View.VISIBLE
            popAlpha.visibility = View.VISIBLE
            popTol.visibility = View.VISIBLE
            popTrans.visibility = View.GONE
            popBlur.visibility = View.GONE
            // 按当前功能隐藏不支持的设置项
            when (funType) {
                FUN_LASSO -> {
                    popFeather.visibility = View.GONE
                    popAlpha.visibility = View.GONE
                    popTol.visibility = View.GONE
                }
                FUN_DETAIL -> {
                    popFeather.visibility = View.GONE
                    popAlpha.visibility = View.GONE
                    popTol.visibility = View.GONE
                }
                FUN_SMART -> {
                    popFeather.visibility = View.GONE
                    popAlpha.visibility = View.GONE
                }
                FUN_ERASE -> {
                    popAlpha.visibility = View.GONE
                    popTol.visibility = View.GONE
                }
                FUN_RESTORE -> {
                    popFeather.visibility = View.GONE
                    popTol.visibility = View.GONE
                }
            }
            // Measuring with 0,0 (UNSPECIFIED specs) yields the content's natural size, which
            // becomes the popup's width and height.
            optWindowView.measure(0, 0)
            optWindow = PopupWindow(
                optWindowView,
                optWindowView.measuredWidth,
                optWindowView.measuredHeight
            ).apply { isOutsideTouchable = true }
            // The popup is focusable and outside-touchable with a background drawable, so an
            // outside tap can dismiss it and reach the dismiss listener.
            optWindow?.isFocusable = true
            optWindow?.setBackgroundDrawable(BitmapDrawable())
            optWindow?.setOnDismissListener {
                optWindowShown = false
                optWindow = null
            }
            // 窗口显示在设置按钮上方
            val offsetY = -(cl_options.height + optWindowView.measuredHeight)
            optWindow?.showAsDropDown(cl_options, 0, offsetY, Gravity.CENTER)
            optWindowShown = true
        }
    }

    /**
     * Serializes the whole DoodleSize, so one write saves the settings of every tool.
     */
    fun saveDoodleSize() {
        context?.let {
            val jsonStr = Gson().toJson(doodleSize)
            it.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                .putString(KEY_DOODLE_SIZE, jsonStr).apply()
        }
    }

    /**
     * Applies the stored refine size and offset, then binds a new default gesture listener to the
     * REFINE pen. The tool switchers from detail through smart each rebuild their TouchDetector on
     * every switch.
     */
    fun switchToDetail() {
        context?.let {
            selectFunction(R.id.cl_detail)
            iv_go.visibility = View.GONE
            doodleView?.setOptimizeDrawing(true)
            doodleView?.setShowSourceBitmap(false)
            doodleView?.setSize(doodleSize.magicRefineSize)
            doodleView?.setTouchOffset(doodleSize.magicRefineOffset)
            doodleView?.setPen(DoodlePen.REFINE)
            doodleView?.setMode(DoodleView.Mode.REFINE)
            val touchDetector = TouchDetector(it, DoodleOnTouchGestureListener(doodleView, null))
            doodleView?.bindTouchDetector(DoodlePen.REFINE, touchDetector)
        }
    }

    /**
     * Uses the stored eraser size, feather and offset with the ERASER pen and hand-write shape, in
     * REFINE mode.
     */
    fun switchToErase() {
        context?.let {
            selectFunction(R.id.cl_erase)
            iv_go.visibility = View.GONE
            doodleView?.setOptimizeDrawing(true)
            doodleView?.setShowSourceBitmap(false)
            doodleView?.setSize(doodleSize.eraserSize)
            doodleView?.setEraseFeather(doodleSize.eraserFeather)
            doodleView?.setTouchOffset(doodleSize.eraserOffset)
            doodleView?.setMode(DoodleView.Mode.REFINE)
            doodleView?.setPen(DoodlePen.ERASER)
            doodleView?.setShape(DoodleShape.HAND_WRITE)
            val touchDetector = TouchDetector(it, DoodleOnEraserTouchGestureListener(doodleView, null))
            doodleView?.bindTouchDetector(DoodlePen.ERASER, touchDetector)
        }
    }

    /**
     * Unlike the other switchers, this does not check context, and requireContext throws if the
     * fragment is detached. It is the only tool using CUTOUT mode and showing iv_go for a manual
     * cutout.
     */
    fun switchToLasso() {
        selectFunction(R.id.cl_lasso)
        iv_go.visibility = View.VISIBLE
        doodleView?.setMode(DoodleView.Mode.CUTOUT)
        doodleView?.setOptimizeDrawing(true)
        doodleView?.setShowSourceBitmap(false)
        doodleView?.setSize(doodleSize.brushSize)
        doodleView?.setTouchOffset(doodleSize.brushOffset)
        doodleView?.setPen(DoodlePen.BRUSH)
        doodleView?.setShape(DoodleShape.HAND_WRITE)
        doodleView?.setColor(
            DoodleColor(ContextCompat.getColor(requireContext(), R.color.e_color_BFFFA602))
        )
    }

    /**
     * The only tool that shows the source bitmap, so the user can see what painting will bring
     * back. It also applies the stored restore alpha.
     */
    fun switchToRestore() {
        context?.let {
            selectFunction(R.id.cl_restore)
            iv_go.visibility = View.GONE
            doodleView?.setOptimizeDrawing(true)
            doodleView?.setShowSourceBitmap(true)
            doodleView?.setSize(doodleSize.restoreSize)
            doodleView?.setTouchOffset(doodleSize.restoreOffset)
            doodleView?.setRestoreAlpha(doodleSize.restoreAlpha)
            doodleView?.setMode(DoodleView.Mode.REFINE)
            doodleView?.setPen(DoodlePen.RESTORE)
            val touchDetector = TouchDetector(it, DoodleOnRestoreTouchGestureListener(doodleView, null))
            doodleView?.bindTouchDetector(DoodlePen.RESTORE, touchDetector)
        }
    }

    /**
     * Sets both a radius and a brush size from DoodleSize. Tolerance is not pushed to the view
     * here.
     */
    fun switchToSmartErase() {
        context?.let {
            selectFunction(R.id.cl_smart)
            iv_go.visibility = View.GONE
            doodleView?.setOptimizeDrawing(true)
            doodleView?.setShowSourceBitmap(false)
            doodleView?.setSmartEraserRadius(doodleSize.smartEraserSize)
            doodleView?.setSmartEraserBrushSize(doodleSize.smartEraserBrushSize)
            doodleView?.setTouchOffset(doodleSize.smartEraserOffset)
            doodleView?.setPen(DoodlePen.COLORREMOVAL)
            doodleView?.setMode(DoodleView.Mode.REFINE)
            // 智能擦除的容差取自保存的画笔尺寸信息
            val touchGestureListener = object : DoodleOnColorRemovalTouchGestureListener(doodleView) {
                // Read from doodleSize when the listener asks, so tolerance edits in updateSize
                // take effect without rebinding.
                override fun getTolerance(): Float = doodleSize.smartEraserTolerance
            }
            val touchDetector = TouchDetector(it, touchGestureListener)
            doodleView?.bindTouchDetector(DoodlePen.COLORREMOVAL, touchDetector)
        }
    }

    /**
     * 按当前功能和设置项更新画笔参数
     */
    fun updateSize(progress: Int) {
        // Any exception while applying a setting finishes the host activity.
        try {
            when (funType) {
                FUN_LASSO -> when (sizeOptType) {
                    SIZE_OPT_SIZE -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.brushSize = value
                        it.setSize(value)
                    }
                    SIZE_OPT_OFFSET -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.brushOffset = value
                        it.setTouchOffset(value)
                    }
                }
                FUN_DETAIL -> when (sizeOptType) {
                    SIZE_OPT_SIZE -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.magicRefineSize = value
                        it.setSize(value)
                    }
                    SIZE_OPT_OFFSET -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.magicRefineOffset = value
                        it.setTouchOffset(value)
                    }
                }
                FUN_SMART -> when (sizeOptType) {
                    SIZE_OPT_SIZE -> doodleView?.let {
                        // Maps progress to 40 + 0.6 × progress. For example, 0 → 40, 50 → 70 and
                        // 100 → 100.
                        val value = progress * 0.6f + 40
                        doodleSize.smartEraserSize = value
                        it.setSmartEraserRadius(value)
                    }
                    SIZE_OPT_OFFSET -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.smartEraserOffset = value
                        it.setTouchOffset(value)
                    }
                    SIZE_OPT_TOLERANCE -> {
                        // Only stored. The smart-erase listener's getTolerance reads it later,
                        // using the same 40 + 0.6 × progress scale.
                        doodleSize.smartEraserTolerance = progress * 0.6f + 40
                    }
                }
                FUN_ERASE -> when (sizeOptType) {
                    SIZE_OPT_SIZE -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.eraserSize = value
                        it.setSize(value)
                    }
                    SIZE_OPT_OFFSET -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.eraserOffset = value
                        it.setTouchOffset(value)
                    }
                    SIZE_OPT_FEATHER -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.eraserFeather = value
                        it.setEraseFeather(value)
                    }
                }
                FUN_RESTORE -> when (sizeOptType) {
                    SIZE_OPT_SIZE -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.restoreSize = value
                        it.setSize(value)
                    }
                    SIZE_OPT_OFFSET -> doodleView?.let {
                        val value = progress.toFloat()
                        doodleSize.restoreOffset = value
                        it.setTouchOffset(value)
                    }
                    SIZE_OPT_ALPHA -> doodleView?.let {
                        // Scales progress out of 200 to an alpha out of 255. For example, 200 →
                        // 255 and 100 → 127.5.
                        val value = progress * 1.0f / 200 * 255
                        doodleSize.restoreAlpha = value
                        it.setRestoreAlpha(value)
                    }
                }
            }
        } catch (e: Exception) {
            activity?.finish()
        }
    }

    /**
     * 切换选中的功能
     */
    fun selectFunction(function: Int) {
        // Everything is deselected first so exactly one button stays selected. An unknown id
        // leaves none selected and funType unchanged.
        cl_detail.isSelected = false
        cl_smart.isSelected = false
        cl_erase.isSelected = false
        cl_restore.isSelected = false
        cl_lasso.isSelected = false
        when (function) {
            R.id.cl_detail -> {
                funType = FUN_DETAIL
                cl_detail.isSelected = true
            }
            R.id.cl_smart -> {
                funType = FUN_SMART
                cl_smart.isSelected = true
            }
            R.id.cl_erase -> {
                funType = FUN_ERASE
                cl_erase.isSelected = true
            }
            R.id.cl_restore -> {
                funType = FUN_RESTORE
                cl_restore.isSelected = true
            }
            R.id.cl_lasso -> {
                funType = FUN_LASSO
                cl_lasso.isSelected = true
            }
        }
    }

    /**
     * 更换背景结果处理
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful background replacement is handed on as the host activity's own result, with
        // its data, and the activity closes.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_REPLACE_BG) {
            requireActivity().setResult(Activity.RESULT_OK, data)
            requireActivity().finish()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is FragmentSwitchInterface) {
            val fragmentSwitch: FragmentSwitchInterface = context
        }
    }

    /**
     * Whether to confirm exit comes from the host CutoutActivity's options. On confirm, an
     * analytics event is logged if the canvas is still scrolling, then BaseActivity shows an
     * interstitial and goes back. Cancel does nothing.
     */
    override fun onBackPressed() {
        val baseActivity = (activity as? CutoutActivity)?.cutoutOptions
        if (baseActivity?.showExitDialog == true) {
            JumpServiceImplWrap.showExitDialog(parentFragmentManager, getString(R.string.exit_tips), false, {
                doodleView?.let { doodle ->
                    if (doodle.isScrolling) {
                        context?.let {
                            analysis(it, R.string.anal_cutout_stop)
                        }
                    }
                }
                (activity as? BaseActivity)?.showInterstitialAndBackPressed()
            }, {})
        } else {
            activity?.finish()
        }
    }

    /**
     * 释放像素图
     */
    override fun onDestroyView() {
        // Stop a running cutout before the bitmaps it reads are recycled.
        cutoutJob?.cancel()
        // The view is released before the bitmaps are recycled, so it stops drawing from them
        // first.
        cutoutJob = null
        release()
        originalBitmap?.recycle()
        originalBitmap = null
        sourceBitmap?.recycle()
        sourceBitmap = null
        doodleView = null
        System.gc()
        super.onDestroyView()
    }

    /**
     * Safe to call when the view was never built, because of the null-safe call.
     */
    fun release() {
        doodleView?.release()
    }

}
