/*
 * Runs the photo adjustment screen. It takes the input bitmap and saved adjustment values from
 * shared caches and loads them into a chain of five GL filters drawn on gl_image. The user edits
 * those values through a horizontal function list, one shared seek bar, a tone-curve editor and an
 * HSL panel. adjustParams is the same object that ParamsCache holds, so changes made to it go
 * straight into the cache, and originalAdjustParams keeps a copy so the back button can undo them.
 * funMode records which panel is open and decides what close and back do. Applying a value means
 * updating adjustParams, pushing it to the matching filter and calling requestRender.
 */
package com.sysalor.editor.fragment.adjust

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.sysalor.common.BaseContext
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.SPUtil
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.component.service.vip.wrap.SubscriptionVipServiceImplWrap
import com.sysalor.editor.R
import com.sysalor.editor.adapter.adjust.AdjustFunAdapter
import com.sysalor.editor.adapter.adjust.ColorChannelAdapter
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.cache.ParamsCache
import com.sysalor.editor.extension.isUseful
import com.sysalor.editor.fragment.BaseFragment
import com.sysalor.editor.view.editor.params.AdjustParams
import com.sysalor.editor.view.editor.params.curve.CurveParams
import com.sysalor.editor.view.editor.params.hsl.HslParams
import com.sysalor.editor.viewmodel.AdjustViewModel
import com.brarazo.gles.GLLib
import com.brarazo.gles.filter.GLAutoFilter
import com.brarazo.gles.filter.GLEmbossFilter
import com.brarazo.gles.filter.GLFilterGroup
import com.brarazo.gles.filter.GLHSLFilter0
import com.brarazo.gles.filter.GLMultipleFilter
import com.brarazo.gles.filter.GLToneCurveFilter
import kotlinx.android.synthetic.main.e_fragment_adjust.*
import kotlinx.coroutines.launch
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysalor.common.util.TouchUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Hosts the filter chain and all editing panels. Every top-bar action first checks isTouching, so
 * taps are ignored while a drag is in progress or while loading.
 */
class AdjustFragment : BaseFragment() {

    companion object {
        /**
         * Request codes that callers pass to hslToVip and that onActivityResult matches. The first
         * returns to the main panel only if the user is now VIP. The second falls back to
         * showRewardDialog when the user still is not VIP.
         */
        const val REQUEST_HSL_SUB_VIP = 5001
        const val REQUEST_HSL_SUB_VIP_AFTER_SHOW_REWARDED = 5002

        /**
         * The level argument is stored under "level" and read back by initTopControls. Values 0
         * and 1 pick the back icon and the analytics path logged on page close. Any other value
         * changes neither, but the page still closes normally.
         */
        fun newInstance(level: Int = 0) = AdjustFragment().apply {
            var bundle = Bundle()
            bundle.putInt("level", level)
            arguments = bundle
        }
    }

    /**
     * A working copy of the curve values, taken when the curve tool opens. Closing the tool writes
     * this copy back into adjustParams, so the curves return to their state at opening.
     */
    private var curveParams: CurveParams? = null
    /**
     * A working copy of the HSL values, taken in openFunHsl. Closing the HSL tool and the VIP
     * result handling both read or refresh it.
     */
    var hslParams: HslParams? = null

    var funAdapter: AdjustFunAdapter? = null
    private var channelAdapter: ColorChannelAdapter? = null

    private var bitmap: Bitmap? = null

    /**
     * The live values, shared by reference with ParamsCache.adjustParams. Sliders and tools mutate
     * this object directly.
     */
    var adjustParams: AdjustParams? = null
    /**
     * A snapshot of adjustParams made when the cache was loaded. The back button copies it into
     * adjustParams before leaving, which discards the session's edits.
     */
    private var originalAdjustParams: AdjustParams? = null

    /**
     * 0:main
     * 1:curve
     * 2:hsl
     */
    var funMode = 0
    /**
     * The position in funAdapter of the last tapped function. updateSeekBar reads it to decide
     * which value the seek bar shows.
     */
    var selectedFunIndex = 0
    /**
     * The selected HSL colour channel, 0 to 7. Channel n uses the hslParams fields ending in n+1
     * and filter slot n+1.
     */
    var channelIndex = 0

    /**
     * Copied from the "level" argument in initTopControls.
     */
    var level = 0

    private val viewModel by viewModels<AdjustViewModel>()

    /**
     * Receives the five filters below in initAdjustParams and is then set as gl_image's filter.
     */
    private val filterGroup = GLFilterGroup()

    val autoFilter = GLAutoFilter()
    val toneCurveFilter = GLToneCurveFilter()
    val hslFilter = GLHSLFilter0()
    val multipleFilter = GLMultipleFilter()
    val embossFilter = GLEmbossFilter()

    var rewardedAdLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    /**
     * Selects which HSL component the HSL bar edits: 11 is hue, 12 is saturation, 13 is luminance.
     * The cl_hue, cl_sat and cl_lum click handlers set it, and refreshHslBar switches on it.
     */
    var hslMode = 11

    /**
     * Entries 0 to 7 are one colour per HSL channel, in channel order. Entry 8 is the start colour
     * of every saturation gradient in refreshHslBar.
     */
    private val gradientColors = intArrayOf(
        Color.parseColor("#ff0000"),
        Color.parseColor("#ff8000"),
        Color.parseColor("#ffff00"),
        Color.parseColor("#00ff00"),
        Color.parseColor("#00ffff"),
        Color.parseColor("#0080ff"),
        Color.parseColor("#ff00ff"),
        Color.parseColor("#ff0080"),
        Color.parseColor("#808080")
    )

    /**
     * Opens the VIP promotion screen. The given requestCode comes back through onActivityResult.
     */
    fun hslToVip(requestCode: Int) {
        SubscriptionVipServiceImplWrap.toVipPromotionActivityForResult(this, 10060, requestCode)
    }

    /**
     * Runs inside withContext(Dispatchers.IO) from initDataLoading. Whenever cached params exist,
     * bitmap must already be set, because it is read with !!. With no cached params, adjustParams
     * and originalAdjustParams stay null and every filter keeps its default settings.
     */
    private fun initAdjustParams() {
        val params = ParamsCache.adjustParams
        adjustParams = params
        if (params != null) {
            // Uses set to copy the values into a new object. Keeping a reference instead would
            // make the snapshot change along with every edit.
            originalAdjustParams = AdjustParams().apply { set(params) }

            // average colour of the input image, normalised to 0..1
            val avgRgb = GLLib.nativeCalculateAvgRGB(bitmap!!)
            autoFilter.setAvgRGB(
                floatArrayOf(
                    (avgRgb[0] / 255f).toFloat(),
                    (avgRgb[1] / 255f).toFloat(),
                    (avgRgb[2] / 255f).toFloat()
                )
            )
            // The stored auto value becomes the auto filter's mix. updateSeekBar shows it as auto
            // × 100.
            autoFilter.setMix(params.auto)

            applyCurveParams(params.curveParams)
            applyHslParams(params.hslParams)

            multipleFilter.setExposure(params.exposure)
            multipleFilter.setBrightness(params.brightness)
            multipleFilter.setContrast(params.contrast)
            multipleFilter.setHighlights(params.highlight)
            multipleFilter.setShadows(params.shadow)
            multipleFilter.setTemperature(params.warmth)
            multipleFilter.setTint(params.tint)
            multipleFilter.setHue(params.hue)
            multipleFilter.setVibrance(params.vibrance)
            multipleFilter.setSaturation(params.saturation)
            // The vignette colour and centre are fixed at black and the image middle. Only the
            // start point comes from the stored vignette value.
            multipleFilter.setVignetteColor(floatArrayOf(0f, 0f, 0f))
            multipleFilter.setVignetteCenter(PointF(0.5f, 0.5f))
            multipleFilter.setVignetteStart(params.vignette)
            multipleFilter.setFade(params.fade)
            multipleFilter.setSharpness(params.sharpen)
            multipleFilter.setSize(params.grain)
            multipleFilter.setGamma(params.structure)

            embossFilter.setIntensity(params.depth)
        }

        // The filters are added even when no params were cached, so the group always holds the
        // same five filters in this order.
        filterGroup.addFilter(autoFilter)
        filterGroup.addFilter(toneCurveFilter)
        filterGroup.addFilter(hslFilter)
        filterGroup.addFilter(multipleFilter)
        filterGroup.addFilter(embossFilter)

        gl_image?.setFilter(filterGroup)
        gl_image?.requestRender()
    }

    /**
     * Does nothing if bitmap is null. The aspect ratio is width / height; for example, a 1200×800
     * bitmap gives 1.5.
     */
    private fun initGlImageView() {
        bitmap?.let {
            val ratio = it.width * 1.0f / it.height
            gl_image?.setScaleType(10)
            gl_image?.setImage(bitmap)
            gl_image?.setAspectRatio(ratio)
        }
    }

    /**
     * Snapshots the current curve values into curveParams, then swaps the top bar to close/done
     * and shows only the curve panel. If adjustParams is null, it is created first so later edits
     * have a place to go.
     */
    private fun openFunCurve() {
        curveParams = CurveParams()
        if (adjustParams == null) {
            adjustParams = AdjustParams()
        }
        curveParams!!.set(adjustParams?.curveParams)

        funMode = 1

        iv_close.visibility = View.VISIBLE
        iv_done.visibility = View.VISIBLE

        iv_back.visibility = View.GONE
        iv_export.visibility = View.GONE

        cl_adjust_fun.visibility = View.GONE
        cl_bottom_curve.visibility = View.VISIBLE
        cl_bottom_hsl.visibility = View.GONE
    }

    /**
     * Does the same as openFunCurve for HSL, and also shows the tutorial button and refreshes the
     * HSL bar for the current channel and mode.
     */
    private fun openFunHsl() {
        hslParams = HslParams()
        if (adjustParams == null) {
            adjustParams = AdjustParams()
        }
        hslParams!!.set(adjustParams?.hslParams)

        funMode = 2

        iv_close.visibility = View.VISIBLE
        iv_done.visibility = View.VISIBLE

        iv_back.visibility = View.GONE
        iv_export.visibility = View.GONE

        cl_adjust_fun.visibility = View.GONE
        cl_bottom_curve.visibility = View.GONE
        cl_bottom_hsl.visibility = View.VISIBLE

        iv_tutorial.visibility = View.VISIBLE

        refreshHslBar()

        // the HSL tutorial is shown automatically only the first time
        if (SPUtil.getSP("first_show_hsl_tutorial", true)) {
            // The flag is cleared before the tutorial is shown, so the automatic display happens
            // at most once.
            SPUtil.setSP("first_show_hsl_tutorial", false)
            TutorialServiceWrap.showTutorial(parentFragmentManager, "TutorialsHSL")
        }
    }

    /**
     * Pushes all four point lists, including the composite one, to the curve view.
     */
    private fun updateCurveView(curveParams: CurveParams) {
        tcv_curve.setPoints(curveParams.redPoints, curveParams.greenPoints, curveParams.bluePoints, curveParams.compositePoints)
    }

    /**
     * Converts the stored value of the selected function into a 0 to 100 percentage for seek_bar.
     * Items pass either 0f or 0.5f as the first argument to setProgress. When adjustParams is
     * null, the fallback shown is the value after each ?:. Types 2 and 3 hide the bar and refresh
     * the curve or HSL controls instead.
     */
    private fun updateSeekBar() {
        val item = funAdapter?.getItem(selectedFunIndex) ?: return
        when (item.itemType) {
            1 -> {
                val value = adjustParams?.let { it.auto * 100f } ?: 100f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
            2 -> {
                tcv_curve.visibility = View.VISIBLE
                seek_bar.visibility = View.GONE
                initCurveControls()
            }
            3 -> {
                seek_bar.visibility = View.GONE
                refreshHslBar()
            }
            4 -> {
                val value = adjustParams?.let { it.fade * 100f } ?: 100f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
            5 -> {
                seek_bar.visibility = View.VISIBLE
                // The stored exposure is scaled by 1.5, so for example 0.75 × 100 / 1.5 = 50.
                val value = adjustParams?.let { it.exposure * 100f / 1.5f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            6 -> {
                // Brightness 0.1 shows as 0.1 × 100 / 0.2 = 50.
                val value = adjustParams?.let { it.brightness * 100f / 0.2f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            7 -> {
                // Contrast 1.5 shows as 150 − 100 = 50.
                val value = adjustParams?.let { it.contrast * 100f - 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            8 -> {
                val value = adjustParams?.let { it.highlight * 100f } ?: 100f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
            9 -> {
                val value = adjustParams?.let { it.shadow * 100f } ?: 0f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
            10 -> {
                // Warmth is stored in thousands. For example, 5500 gives (5.5 − 5) × 100 = 50.
                val value = adjustParams?.let { (it.warmth / 1000f - 5f) * 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            11 -> {
                val value = adjustParams?.tint ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            12 -> {
                // Hue 90 shows as 90 / 180 × 100 = 50.
                val value = adjustParams?.let { it.hue / 180f * 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            13 -> {
                val value = adjustParams?.let { it.vibrance * 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            14 -> {
                // Saturation 1.5 shows as (1.5 − 1) × 100 = 50.
                val value = adjustParams?.let { (it.saturation - 1f) * 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            15 -> {
                // The vignette scale is inverted. A stored 0 shows 100, and 0.75 shows 0.
                val value = adjustParams?.let { 100f - it.vignette / 0.75f * 100f } ?: 100f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
            16 -> {
                val value = adjustParams?.let { it.sharpen / 4f * 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            17 -> {
                val value = adjustParams?.let { it.grain * 100f } ?: 0f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
            18 -> {
                // For example, structure 1.25 gives (125 − 50) × 2 − 100 = 50, and 1.0 gives 0.
                val value = adjustParams?.let { (it.structure * 100f - 50f) * 2f - 100f } ?: 50f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0.5f, value)
            }
            19 -> {
                // Depth 0.4 shows as 0.4 / 0.8 × 100 = 50.
                val value = adjustParams?.let { it.depth / 0.8f * 100f } ?: 0f
                seek_bar.visibility = View.VISIBLE
                seek_bar.setProgress(0f, value)
            }
        }
    }

    /**
     * Loads the image and filter parameters in a coroutine, so the caller is not blocked by the
     * work on the IO thread.
     */
    override fun loadData() {
        launch { initDataLoading() }
    }

    /**
     * Order matters here. The top controls read the level first, and the bitmap is checked and
     * scaled before the GL view uses it in initDataLoading. Any exception thrown during setup
     * closes the activity.
     */
    override fun initView(rootView: View) {
        try {
            initTopControls()

            bitmap = BitmapCache.inputBitmap
            // finish() only asks the activity to close. The rest of this method still runs
            // afterwards.
            if (!bitmap.isUseful()) {
                activity?.finish()
            } else {
                bitmap = BitmapUtil.scaleToLimit(bitmap)
            }

            initCurveControls()
            initHslControls()

            seek_bar.setOnSeekBarChangeListener(InitSeekBarListener(this))
            // Starts at auto × 100 when values exist, and at 0 otherwise.
            seek_bar.setProgress((adjustParams?.auto ?: 0f) * 100f)

            launch { initAdjustFunList() }

            lifecycleScope.launch { preloadRewardedAd() }
        } catch (e: Throwable) {
            activity?.finish()
        }
    }

    override fun getLayoutId(): Int = R.layout.e_fragment_adjust

    /**
     * Wires the hue, saturation and luminance tabs, the HSL seek bar and the channel grid. Each
     * tab sets hslMode, marks only its own label and value as selected, then redraws the bar.
     */
    fun initHslControls() {
        cl_hue.setOnClickListener {
            hslMode = 11

            tv_hue.isSelected = true
            tv_hue_value.isSelected = true

            tv_sat.isSelected = false
            tv_sat_value.isSelected = false

            tv_lum.isSelected = false
            tv_lum_value.isSelected = false

            refreshHslBar()
        }

        cl_sat.setOnClickListener {
            hslMode = 12

            tv_sat.isSelected = true
            tv_sat_value.isSelected = true

            tv_lum.isSelected = false
            tv_lum_value.isSelected = false

            tv_hue.isSelected = false
            tv_hue_value.isSelected = false

            refreshHslBar()
        }

        cl_lum.setOnClickListener {
            hslMode = 13

            tv_lum.isSelected = true
            tv_lum_value.isSelected = true

            tv_sat.isSelected = false
            tv_sat_value.isSelected = false

            tv_hue.isSelected = false
            tv_hue_value.isSelected = false

            refreshHslBar()
        }

        seek_bar_hsl.setOnSeekBarChangeListener(HslProgressListener(this))

        // The grid has 8 columns, matching the eight colour channels, so they fit in one row when
        // the list holds eight items.
        val layoutManager = GridLayoutManager(context, 8)
        rv_color_channel.layoutManager = layoutManager
        channelAdapter = ColorChannelAdapter(R.layout.e_rv_item_color_channel, viewModel.getColorChannels().toMutableList())
        channelAdapter?.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
                channelAdapter?.select(position)
                channelIndex = position

                refreshHslBar()
            }
        })
        rv_color_channel.adapter = channelAdapter

        // The click is posted until the view is laid out, so hue becomes the default tab and the
        // bar is drawn through the same path as a real tap.
        cl_hue.post {
            cl_hue?.performClick()
        }

        // Highlights channelIndex, which is 0 on first entry or the last chosen channel.
        channelAdapter?.select(channelIndex)
    }

    /**
     * Refreshes the curve view and its listener from adjustParams.curveParams as it is at this
     * call. updateSeekBar calls this again when the curve item is chosen, so values loaded after
     * initView are also picked up. Each button is ignored while the curve is being dragged.
     */
    fun initCurveControls() {
        val curveParams = adjustParams?.curveParams

        tcv_curve?.post {
            if (curveParams != null) {
                updateCurveView(curveParams)
            }
        }
        // The listener is given the params read above, which may be null if nothing has been
        // loaded yet.
        tcv_curve?.onCurveChangedListener = ToneCurveListener(this, curveParams)

        iv_reset.setOnClickListener {
            if (tcv_curve.touching) {
                return@setOnClickListener
            }

            tcv_curve.resetCurve()
        }

        iv_channel_composite.setOnClickListener {
            if (tcv_curve.touching) {
                return@setOnClickListener
            }

            // Channel 0 is the composite curve; 1, 2 and 3 are the red, green and blue buttons.
            // Only the chosen button's select marker stays visible.
            tcv_curve.switchChannel(0)

            iv_channel_composite_select.visibility = View.VISIBLE
            iv_channel_red_select.visibility = View.GONE
            iv_channel_green_select.visibility = View.GONE
            iv_channel_blue_select.visibility = View.GONE
        }

        iv_channel_red.setOnClickListener {
            if (tcv_curve.touching) {
                return@setOnClickListener
            }

            tcv_curve.switchChannel(1)

            iv_channel_composite_select.visibility = View.GONE
            iv_channel_red_select.visibility = View.VISIBLE
            iv_channel_green_select.visibility = View.GONE
            iv_channel_blue_select.visibility = View.GONE
        }

        iv_channel_green.setOnClickListener {
            if (tcv_curve.touching) {
                return@setOnClickListener
            }

            tcv_curve.switchChannel(2)

            iv_channel_composite_select.visibility = View.GONE
            iv_channel_red_select.visibility = View.GONE
            iv_channel_green_select.visibility = View.VISIBLE
            iv_channel_blue_select.visibility = View.GONE
        }

        iv_channel_blue.setOnClickListener {
            if (tcv_curve.touching) {
                return@setOnClickListener
            }

            tcv_curve.switchChannel(3)

            iv_channel_composite_select.visibility = View.GONE
            iv_channel_red_select.visibility = View.GONE
            iv_channel_green_select.visibility = View.GONE
            iv_channel_blue_select.visibility = View.VISIBLE
        }
    }

    /**
     * Reads the level argument and wires the back, export, close, done and tutorial buttons.
     */
    fun initTopControls() {
        level = arguments?.getInt("level") ?: 0

        when (level) {
            0 -> {
                iv_back.setImageResource(R.drawable.e_ic_white_back_2)
            }
            1 -> {
                iv_back.setImageResource(R.drawable.e_editor_gray_back_2)
            }
        }

        // Restores the snapshot into the shared params object before leaving, which discards the
        // edits made in this session.
        iv_back.setOnClickListener {
            if (isTouching()) return@setOnClickListener

            if (adjustParams != null && originalAdjustParams != null) {
                adjustParams?.set(originalAdjustParams)
            }

            onBackPressed()
        }

        iv_export.setOnClickListener(TopSaveClickListener(this))

        // Close acts as cancel for the open tool. For curve and HSL, it writes the snapshot taken
        // at opening back into adjustParams, re-applies it to the filter, re-renders, returns to
        // the main panel and clears that tool's selection in the list.
        iv_close.setOnClickListener {
            if (isTouching()) return@setOnClickListener

            when (funMode) {
                1 -> {
                    context?.analysis(
                        R.string.anal_editor,
                        R.string.anal_adjust,
                        R.string.anal_graffiti_edit,
                        R.string.anal_curve_close
                    )

                    tcv_curve.visibility = View.GONE

                    curveParams?.let {
                        adjustParams?.curveParams = it
                        applyCurveParams(it)
                        updateCurveView(it)
                    }
                    gl_image?.requestRender()

                    showFunPanel()
                    funAdapter?.unSelect(1)
                }
                2 -> {
                    context?.analysis(
                        R.string.anal_editor,
                        R.string.anal_adjust,
                        R.string.anal_graffiti_edit,
                        R.string.anal_hsl_close
                    )

                    hslParams?.let { params ->
                        adjustParams?.hslParams = params
                        applyHslParams(params)
                    }

                    gl_image?.requestRender()

                    showFunPanel()

                    funAdapter?.unSelect(2)
                }
                else -> {
                    showFunPanel()
                }
            }
        }

        iv_done.setOnClickListener(TopViewClickListener(this))

        iv_tutorial.setOnClickListener {
            if (isTouching()) return@setOnClickListener

            TutorialServiceWrap.showTutorial(parentFragmentManager, "TutorialsHSL")
        }
    }

    /**
     * Returns to the main panel (funMode 0) and restores the default top bar. It also hides every
     * tool panel and the curve view.
     */
    fun showFunPanel() {
        funMode = 0

        iv_close.visibility = View.GONE
        iv_done.visibility = View.GONE

        iv_back.visibility = View.VISIBLE
        iv_export.visibility = View.VISIBLE

        cl_bottom_curve.visibility = View.GONE
        cl_bottom_hsl.visibility = View.GONE

        tcv_curve.visibility = View.GONE

        cl_adjust_fun.visibility = View.VISIBLE

        iv_tutorial.visibility = View.GONE
    }

    /**
     * Copies all four curve point lists into the tone-curve filter. The caller must call
     * requestRender to see the result.
     */
    fun applyCurveParams(curveParams: CurveParams) {
        toneCurveFilter.setRedControlPoints(curveParams.redPoints)
        toneCurveFilter.setGreenControlPoints(curveParams.greenPoints)
        toneCurveFilter.setBlueControlPoints(curveParams.bluePoints)
        toneCurveFilter.setRgbCompositeControlPoints(curveParams.compositePoints)
    }

    /**
     * Reports the screen as busy while any of the three draggable controls is being touched or the
     * loading overlay is showing. Handlers return early in that case.
     */
    fun isTouching(): Boolean {
        return tcv_curve?.touching == true ||
                seek_bar?.touching == true ||
                seek_bar_hsl?.touching == true ||
                view_loading?.visibility == View.VISIBLE
    }

    /**
     * Writes all 24 HSL values into filter slots 1 to 8, where slot n takes the fields ending in
     * n. It does not render.
     */
    fun applyHslParams(hslParams: HslParams) {
        hslFilter.setHue(1, hslParams.hueAdjust1)
        hslFilter.setHue(2, hslParams.hueAdjust2)
        hslFilter.setHue(3, hslParams.hueAdjust3)
        hslFilter.setHue(4, hslParams.hueAdjust4)
        hslFilter.setHue(5, hslParams.hueAdjust5)
        hslFilter.setHue(6, hslParams.hueAdjust6)
        hslFilter.setHue(7, hslParams.hueAdjust7)
        hslFilter.setHue(8, hslParams.hueAdjust8)

        hslFilter.setSat(1, hslParams.satAdjust1)
        hslFilter.setSat(2, hslParams.satAdjust2)
        hslFilter.setSat(3, hslParams.satAdjust3)
        hslFilter.setSat(4, hslParams.satAdjust4)
        hslFilter.setSat(5, hslParams.satAdjust5)
        hslFilter.setSat(6, hslParams.satAdjust6)
        hslFilter.setSat(7, hslParams.satAdjust7)
        hslFilter.setSat(8, hslParams.satAdjust8)

        hslFilter.setLum(1, hslParams.lumAdjust1)
        hslFilter.setLum(2, hslParams.lumAdjust2)
        hslFilter.setLum(3, hslParams.lumAdjust3)
        hslFilter.setLum(4, hslParams.lumAdjust4)
        hslFilter.setLum(5, hslParams.lumAdjust5)
        hslFilter.setLum(6, hslParams.lumAdjust6)
        hslFilter.setLum(7, hslParams.lumAdjust7)
        hslFilter.setLum(8, hslParams.lumAdjust8)
    }

    /**
     * Reads the selected channel's three values, scaled ×200 for display, and sets the bar's
     * background and progress for the current hslMode. All three value labels are updated whatever
     * the mode. If channelIndex falls outside 0 to 7, all three labels show 0.
     */
    fun refreshHslBar() {
        seek_bar_hsl.run {
            var hue = 0f
            var sat = 0f
            var lum = 0f
            when (channelIndex) {
                0 -> {
                    // Stored values are the slider progress divided by 200, so multiplying by 200
                    // gives the progress back. For example, 0.25 becomes 50.
                    hue = adjustParams?.hslParams?.hueAdjust1?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust1?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust1?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            // Hue backgrounds span the channel's own colour with its neighbours on
                            // each side. For channel 0 that is entries 7, 0 and 1; for channel 7
                            // it is 6, 7 and 0, wrapping around.
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[7], gradientColors[0], gradientColors[1]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            // Saturation backgrounds run from entry 8 to the channel's own colour.
                            // Luminance backgrounds always use the same black-to-white drawable.
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[0]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                1 -> {
                    hue = adjustParams?.hslParams?.hueAdjust2?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust2?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust2?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[0], gradientColors[1], gradientColors[2]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[1]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                2 -> {
                    hue = adjustParams?.hslParams?.hueAdjust3?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust3?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust3?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[1], gradientColors[2], gradientColors[3]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[2]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                3 -> {
                    hue = adjustParams?.hslParams?.hueAdjust4?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust4?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust4?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[2], gradientColors[3], gradientColors[4]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[3]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                4 -> {
                    hue = adjustParams?.hslParams?.hueAdjust5?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust5?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust5?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[3], gradientColors[4], gradientColors[5]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[4]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                5 -> {
                    hue = adjustParams?.hslParams?.hueAdjust6?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust6?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust6?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[4], gradientColors[5], gradientColors[6]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[5]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                6 -> {
                    hue = adjustParams?.hslParams?.hueAdjust7?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust7?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust7?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[5], gradientColors[6], gradientColors[7]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[6]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
                7 -> {
                    hue = adjustParams?.hslParams?.hueAdjust8?.times(200f) ?: 0f
                    sat = adjustParams?.hslParams?.satAdjust8?.times(200f) ?: 0f
                    lum = adjustParams?.hslParams?.lumAdjust8?.times(200f) ?: 0f

                    when (hslMode) {
                        11 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[6], gradientColors[7], gradientColors[0]), null, 1)))
                            setProgress(hue)
                        }
                        12 -> {
                            setDefaultBack(BitmapDrawable(resources, BitmapUtil.createGradientBitmap(320, 10, intArrayOf(gradientColors[8], gradientColors[7]), null, 1)))
                            setProgress(sat)
                        }
                        13 -> {
                            setDefaultBack(R.drawable.e_shape_rect_gradient_black_white)
                            setProgress(lum)
                        }
                    }
                }
            }

            tv_hue_value.text = hue.toInt().toString()
            tv_sat_value.text = sat.toInt().toString()
            tv_lum_value.text = lum.toInt().toString()
        }
    }

    /**
     * Acts only on RESULT_OK. In both VIP cases, hslParams is refreshed from the live values and
     * the view returns to the main panel with HSL unselected.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_HSL_SUB_VIP -> {
                    if (!BaseContext.instance.isVip()) {
                        return
                    }

                    hslParams?.set(adjustParams?.hslParams)

                    showFunPanel()
                    funAdapter?.unSelect(2)
                }
                REQUEST_HSL_SUB_VIP_AFTER_SHOW_REWARDED -> {
                    if (BaseContext.instance.isVip()) {
                        hslParams?.set(adjustParams?.hslParams)

                        showFunPanel()
                        funAdapter?.unSelect(2)
                        return
                    }

                    // The user is still not VIP after the promotion screen, so the rewarded-ad
                    // path is offered instead.
                    showRewardDialog()
                }
            }
        }
    }

    /**
     * Does nothing while busy. In the curve or HSL tool, back runs the close handler and acts as
     * cancel. On the main panel it logs the close event for level 0 or 1 and finishes the
     * activity.
     */
    override fun onBackPressed() {
        if (isTouching()) return

        when (funMode) {
            1 -> {
                iv_close.performClick()
            }
            2 -> {
                iv_close.performClick()
            }
            else -> {
                if (this.level == 0) {
                    context?.analysis(
                        R.string.anal_editor,
                        R.string.anal_adjust,
                        R.string.anal_page_close
                    )
                } else if (this.level == 1) {
                    context?.analysis(
                        R.string.anal_editor,
                        R.string.anal_add,
                        R.string.anal_adjust,
                        R.string.anal_page_close
                    )
                }

                activity?.finish()
            }
        }
    }

    /**
     * Frees the scaled bitmap before the view is torn down.
     */
    override fun onDestroyView() {
        release()
        super.onDestroyView()
    }

    /**
     * Forwards the fragment's pause and resume to the GL view, so its rendering follows the
     * fragment's lifecycle.
     */
    override fun onPause() {
        gl_image?.onPause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        gl_image?.onResume()
    }

    /**
     * Recycles the fragment's bitmap and clears the reference. After this, the bitmap must not be
     * drawn or read.
     */
    fun release() {
        bitmap?.recycle()
        bitmap = null
    }

    /**
     * Builds the horizontal function list. Every tap is routed through openFunCurve, openFunHsl or
     * showFunPanel, and then updateSeekBar shows the matching value.
     */
    private suspend fun initAdjustFunList() {
        rv_adjust_fun.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        funAdapter = AdjustFunAdapter(R.layout.e_rv_item_adjust_fun, viewModel.getAdjustFunList().toMutableList())
        funAdapter?.setOnItemClickListener { _, _, position ->
            if (TouchUtil.isFastClick(500)) return@setOnItemClickListener
            funAdapter?.singleSelect(position, rv_adjust_fun)
            selectedFunIndex = position
            val funData = funAdapter?.getItem(position) ?: return@setOnItemClickListener
            // Item type 2 opens the curve tool, 3 the HSL tool
            when (funData.itemType) {
                2 -> {
                    context?.apply {
                        analysis(this, intArrayOf(R.string.anal_editor, R.string.anal_adjust, R.string.anal_graffiti_edit, R.string.anal_curve_click))
                    }
                    openFunCurve()
                }
                3 -> {
                    context?.apply {
                        analysis(this, intArrayOf(R.string.anal_editor, R.string.anal_adjust, R.string.anal_graffiti_edit, R.string.anal_hsl_click))
                    }
                    openFunHsl()
                }
                else -> showFunPanel()
            }
            updateSeekBar()
        }
        rv_adjust_fun.adapter = funAdapter
        // Highlights item 0 without calling the click handler, which matches the initial
        // selectedFunIndex of 0.
        funAdapter?.singleSelect(0, rv_adjust_fun)
    }

    /**
     * Shows the loading overlay, which also makes isTouching block input. It sets the image on the
     * main thread, builds the filters on IO, waits 300 ms, then resumes the GL view and hides the
     * overlay.
     */
    private suspend fun initDataLoading() {
        view_loading.visibility = View.VISIBLE
        initGlImageView()
        withContext(Dispatchers.IO) {
            initAdjustParams()
        }
        delay(300)
        gl_image?.onResume()
        view_loading.visibility = View.GONE
    }

    /**
     * Stores progress / 200 in both adjustParams and filter slot 1, then re-renders. For example,
     * progress −100 gives −0.5, which refreshHslBar shows as −100 again.
     */
    fun applyHueAdjust1(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.hueAdjust1 = target
        hslFilter.setHue(1, target)
        gl_image?.requestRender()
    }

    /**
     * Works the same as applyHueAdjust1, for channel index 3, which uses the fields ending in 4
     * and filter slot 4. The saturation and luminance versions below follow the same pattern.
     */
    fun applyHueAdjust4(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.hueAdjust4 = target
        hslFilter.setHue(4, target)
        gl_image?.requestRender()
    }

    fun applySatAdjust4(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.satAdjust4 = target
        hslFilter.setSat(4, target)
        gl_image?.requestRender()
    }

    fun applyLumAdjust4(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.lumAdjust4 = target
        hslFilter.setLum(4, target)
        gl_image?.requestRender()
    }
}
