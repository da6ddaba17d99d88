/*
 * Hosts the sky-replacement editor: it loads a source photo into a SkyView, lists sky materials in
 * a paged horizontal list, and drives the view's feather, transform, fusion, alpha and mask
 * settings from seek bars and tool buttons. onCreate runs a fixed chain of init steps, and any
 * throwable from that chain finishes the activity. currentStatus picks which SkyView setting the
 * shared seek bar edits, and the SkyView LiveData observers write the view's values back into the
 * seek bars. Export goes through a VIP check, a rewarded ad or an ad-close broadcast.
 */
package com.sysalor.editor.replacesky.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.viewModels
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.ad.adbase.AdBroadcastReceiver
import com.sysalor.common.BaseContext
import com.sysalor.common.bean.MaterialLoadSealed
import com.sysalor.common.analytics.AnalyticsMap
import com.sysalor.common.analytics.analysis
import com.sysalor.common.analytics.applyMaterialAnalytics
import com.sysalor.common.extensions.OnHalfPositionListener
import com.sysalor.common.extensions.addHalfPositionListener
import com.sysalor.common.util.AppUtil
import com.sysalor.common.util.BitmapUtil
import com.sysalor.common.util.ToastUtil
import com.sysalor.common.view.BaseQuickLoadMoreView
import com.sysalor.common.view.GreatSeekBar
import com.sysalor.component.bean.rewarded.RewardedAdInfoBean
import com.sysalor.component.bean.rewarded.RewardedResultBean
import com.sysalor.component.launcher.BaseActivityResultLauncher
import com.sysalor.component.service.ad.wrap.AdServiceWrap
import com.sysalor.component.service.tutorial.wrap.TutorialServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.BaseActivity
import com.sysalor.editor.cache.BitmapCache
import com.sysalor.editor.replacesky.adapter.ReplaceSkyAdapter
import com.sysalor.editor.replacesky.bean.ReplaceSkyBean
import com.sysalor.editor.replacesky.viewmodel.ReplaceSkyViewModel
import com.sysalor.editor.replacesky.activity.showRewarded as showRewardedAd
import com.sysalor.editor.view.editor.color.ColorExtractor
import com.sysalor.editor.view.sky.SkyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ReplaceSkyActivity : BaseActivity(), View.OnClickListener {

    /**
     * Supplies the material pages that loadMaterial subscribes to.
     */
    internal val viewModel: ReplaceSkyViewModel by viewModels()

    /**
     * Created while the activity is constructed; it may be null, so every use must allow for that.
     */
    internal val rewardedLauncher: BaseActivityResultLauncher<RewardedAdInfoBean, RewardedResultBean>? =
        AdServiceWrap.rewardedVideoTipsLauncher(this)

    /**
     * Chooses what changeSize and the shared seek bar edit; starts on transform, and
     * resetSkyConfig returns to it.
     */
    private var currentStatus = STATUS_CHANGE_TRANSFORM
    /**
     * Picks the horizontal or vertical transform value; iv_direction flips it.
     */
    internal var isHorizontal = true
    /**
     * Set from the launch intent's data in initBitmap and passed to every material request.
     */
    private var imageUri: Uri? = null
    internal var skyView: SkyView? = null
    private var sourceBitmap: Bitmap? = null
    internal var materialAdapter: ReplaceSkyAdapter? = null
    /**
     * Index of the next material page to request; loadMaterial raises it only after a successful
     * response.
     */
    internal var materialPage: Int = 0
    /**
     * Set to 0 when a long-press bitmap is placed in slot 0; toggleMask hides every control while
     * it is 0.
     */
    internal var selectPosition = 0
    /**
     * Mirrors whether optWindow is showing; the popup's dismiss listener clears it.
     */
    internal var isOptOpen = false
    internal var optWindow: PopupWindow? = null
    internal val colorExtractor = ColorExtractor()
    /**
     * Y position of sky_float recorded when the fusion value passes 50, so the float can be moved
     * back to it later.
     */
    internal var lastY = 0

    /**
     * Registered in initAdListener and unregistered in onDestroy.
     */
    private var adReceiver: AdBroadcastReceiver? = null

    /**
     * Holds the coroutine started at the end of initBitmap.
     */
    internal var skyJob: Job? = null
    internal var cachedBitmap: Bitmap? = null

    companion object {

        /**
         * Writes the shared companion state before the activity starts, so onCreate reads this
         * caller's sourceType and fromResult rather than values left by an earlier launch.
         */
        fun startActivity(activity: Activity, sourceType: Int, uri: Uri?) {
            Companion.sourceType = sourceType
            fromResult = false
            val intent = Intent(activity, ReplaceSkyActivity::class.java).apply {
                // A null uri makes initBitmap take the bitmap from BitmapCache.inputBitmap instead
                // of decoding a file.
                data = uri
            }
            activity.startActivity(intent)
            activity.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        @JvmStatic
        fun startActivityForResult(fragment: Fragment, requestCode: Int) {
            fromResult = true
            sourceType = 101136
            val intent = Intent(fragment.context, ReplaceSkyActivity::class.java)
            fragment.startActivityForResult(intent, requestCode)
            fragment.activity?.overridePendingTransition(
                R.anim.e_anim_alpha_in,
                R.anim.e_anim_alpha_out
            )
        }

        /**
         * Static and shared by every instance; it is read for analytics in initTopView, onClick
         * and toggleMask.
         */
        var sourceType: Int = 0

        /**
         * Static flag read by initTopView to choose the confirm or save icon.
         */
        var fromResult = false

        const val STATUS_CHANGE_FEATHER = 1
        const val STATUS_CHANGE_FUSION = 2
        const val STATUS_CHANGE_TRANSFORM = 3
        const val STATUS_CHANGE_ALPHA = 4

        const val IS_FIRST_OPEN = "is_first_open"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.e_activity_replace_sky)
        // The steps run in order because later ones depend on earlier ones: initBitmap creates
        // skyView and sourceBitmap, which initMaterial (through loadMaterial) and the listeners
        // set up in initViewClick use.
        lifecycleScope.launch {
            try {
                initTopView()
                initLoading()
                initBitmap()
                initMaterial()
                initSkyConfig()
                initSeekBar()
                initViewClick()
                initBanner()
                initTutorial()
                initAdListener()
            } catch (e: Throwable) {
                // Any failure, such as the missing-bitmap exception thrown by initBitmap, closes
                // the editor instead of leaving it half built.
                finish()
            }
        }
    }

    /**
     * Routes a seek bar value to the SkyView setting for currentStatus. progress is true only for
     * user drags; transform, fusion and alpha are applied on every change, whatever the source.
     */
    internal fun changeSize(value: Float, progress: Boolean) {
        when (currentStatus) {
            STATUS_CHANGE_FEATHER -> {
                // Feather is applied only for user drags, and the final value is committed in
                // onStopTrackingTouch.
                if (progress) {
                    skyView?.feather(value)
                }
            }
            STATUS_CHANGE_TRANSFORM -> {
                skyView?.transform(value, isHorizontal)
            }
            STATUS_CHANGE_FUSION -> {
                skyView?.fusion(value)
            }
            STATUS_CHANGE_ALPHA -> {
                skyView?.alpha(value)
            }
        }
    }

    /**
     * Builds a new retry button each call; loadMaterial's error branch adds it only when no footer
     * exists yet.
     */
    private fun footerView(): View {
        return AppCompatImageView(this).apply {
            layoutParams = LinearLayout.LayoutParams(
                resources.getDimension(R.dimen.x168).toInt(),
                resources.getDimension(R.dimen.x101).toInt()
            ).apply {
                gravity = Gravity.CENTER_VERTICAL
            }
            setImageResource(R.drawable.e_ic_sky_restart)
            background = ContextCompat.getDrawable(
                this@ReplaceSkyActivity,
                R.drawable.e_ripple
            )
            val padding = resources.getDimension(R.dimen.y12).toInt()
            setPadding(padding, padding, padding, padding)
            // retries loading the materials after a failure
            setOnClickListener {
                materialAdapter?.removeFooterView(this)
                // materialPage was not raised after the failed request, so this asks for the same
                // page again.
                loadMaterial(materialPage)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Non-OK results are ignored.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                // With code 10089 the result exports only for VIP users; otherwise nothing
                // happens.
                10089 -> {
                    if (BaseContext.instance.isVip) {
                        export()
                    }
                }
                // With code 10090 a non-VIP user gets the rewarded ad, and export then follows
                // from the ad-close listener in initAdListener.
                10090 -> {
                    if (BaseContext.instance.isVip) {
                        export()
                    } else {
                        showRewarded()
                    }
                }
            }
        }
    }

    private fun initAdListener() {
        // Listens under the "replace_sky" key; closing the ad starts export, whichever path showed
        // it.
        adReceiver = AdBroadcastReceiver.register(this, "replace_sky")
        adReceiver?.configureListener {
            onAdClose {
                export()
            }
        }
    }

    private fun initBanner() {
        loadBannerAd(findViewById<LinearLayoutCompat>(R.id.ll_ad_content))
    }

    private fun initLoading() {
        // Loading title text is the z121 string formatted with the app name.
        val loadText = getString(R.string.z121, getString(R.string.app_name))
        findViewById<TextView>(R.id.loading_title)?.text = loadText
    }

    private fun initMaterial() {
        // Starts empty; pages are appended by loadMaterial.
        materialAdapter = ReplaceSkyAdapter(null)
        materialAdapter?.loadMoreModule?.let {
            it.setOnLoadMoreListener {
                // Each load-more request asks for materialPage, the next page not yet fetched.
                loadMaterial(materialPage)
            }
            it.isEnableLoadMore = true
        }
        materialAdapter?.loadMoreModule?.loadMoreView = BaseQuickLoadMoreView(1)
        materialAdapter?.loadMoreModule?.preLoadNumber = 4
        materialAdapter?.headerWithEmptyEnable = true
        materialAdapter?.setOnItemClickListener(MaterialItemClickListener(this))
        findViewById<RecyclerView>(R.id.rv_sky)?.run {
            layoutManager = LinearLayoutManager(this@ReplaceSkyActivity, LinearLayoutManager.HORIZONTAL, false)
            adapter = materialAdapter
            // Shows the left edge shadow in the first half of the list and the right shadow in the
            // second half.
            addHalfPositionListener(object : OnHalfPositionListener {
                override fun firstHalf(maxPosition: Int, first: Int) {
                    findViewById<View>(R.id.fl_left_shadow)?.visibility = View.VISIBLE
                    findViewById<View>(R.id.fl_right_shadow)?.visibility = View.GONE
                }

                override fun secondHalf(maxPosition: Int, first: Int) {
                    findViewById<View>(R.id.fl_left_shadow)?.visibility = View.GONE
                    findViewById<View>(R.id.fl_right_shadow)?.visibility = View.VISIBLE
                }
            })
        }
        // Requests the first page, 0, right away.
        loadMaterial(materialPage)
    }

    private fun initSeekBar() {
        findViewById<GreatSeekBar>(R.id.seek_bar)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            // Drives changeSize for the current status. User drags use the int progress;
            // programmatic updates read the bar's own getProgress() value.
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                val size = progress.toFloat()
                val currentProgress = if (fromUser) size else seekBar!!.getProgress()

                changeSize(currentProgress, fromUser)
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
                // Feather needs a start call before drags are applied.
                if (currentStatus == STATUS_CHANGE_FEATHER) {
                    skyView?.startFeather()
                }
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                // Commits the final value when the drag ends; transform is absent because it has
                // its own bar.
                when (currentStatus) {
                    STATUS_CHANGE_FUSION -> {
                        skyView?.fusion()
                    }
                    STATUS_CHANGE_FEATHER -> {
                        // Feather is committed with the bar's final value and a true flag, after
                        // the drag-time updates made in changeSize.
                        skyView?.feather(seekBar!!.getProgress(), true)
                    }
                    STATUS_CHANGE_ALPHA -> {
                        skyView?.alpha()
                    }
                }
            }
        })

        findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {

                // Non-user updates go through toInt, so a fractional progress is cut down, for
                // example 50.7 becomes 50.0.
                val currentProgress = (if (fromUser) {
                    progress
                } else {
                    seekBar!!.getProgress().toInt()
                }).toFloat()

                skyView?.transform(currentProgress, isHorizontal)
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                // Commits the final transform value in the current direction.
                skyView?.transform(seekBar!!.getProgress(), isHorizontal)
            }
        })

        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setOnSeekBarChangeListener(object : GreatSeekBar.OnSeekBarChangeListener {
            // Only user drags resize; programmatic setProgress calls from the options popup do not
            // change the mask.
            override fun onProgressChanged(seekBar: GreatSeekBar?, progress: Int, fromUser: Boolean) {
                if (fromUser) {
                    skyView?.size(progress.toFloat(), fromUser)
                }
            }

            override fun onStartTrackingTouch(seekBar: GreatSeekBar?) {
            }

            override fun onStopTrackingTouch(seekBar: GreatSeekBar?) {
                skyView?.size(seekBar!!.getProgress())
            }
        })
    }

    private fun initSkyConfig() {
        // Enters transform mode and highlights its button; no seek bar values are set here.
        changeStatus(STATUS_CHANGE_TRANSFORM)
    }

    private fun initTopView() {
        // Logs page open under the analytics map for the static sourceType.
        analysis(this, AnalyticsMap.from(sourceType), getString(R.string.anal_page_open))

        findViewById<AppCompatImageView>(R.id.iv_export)?.setImageResource(
            if (fromResult) {
                R.drawable.e_ic_white_confirm
            } else {
                R.drawable.e_ic_white_save
            }
        )
    }

    private fun initTutorial() {
        // Shows the tutorial through the activity's launch with the IO dispatcher.
        launch(Dispatchers.IO) {
            showTutorial()
        }
    }

    private fun initViewClick() {
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_tutorial)?.setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_export)?.setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_return)?.setOnClickListener(this)

        findViewById<ViewGroup>(R.id.cl_feather)?.setOnClickListener(this)
        findViewById<ViewGroup>(R.id.cl_transform)?.setOnClickListener(this)
        findViewById<ViewGroup>(R.id.cl_fusion)?.setOnClickListener(this)
        findViewById<ViewGroup>(R.id.cl_alpha)?.setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_direction)?.setOnClickListener(this)

        findViewById<AppCompatImageView>(R.id.iv_mask).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_options).setOnClickListener(this)

        findViewById<ConstraintLayout>(R.id.cl_eraser).setOnClickListener(this)
        findViewById<ConstraintLayout>(R.id.cl_restore).setOnClickListener(this)

        // Goes through onClick to select eraser mode at start, so it only takes effect when
        // process_loading is not visible at that moment.
        findViewById<ViewGroup>(R.id.cl_eraser)?.performClick()

    }

    /**
     * Switches the bottom panel from the material list to the settings panel; resetSkyConfig
     * reverses it.
     */
    internal fun showConfig() {
        findViewById<LinearLayout>(R.id.ll_sky)?.visibility = View.GONE
        findViewById<ViewGroup>(R.id.cl_sky_config)?.visibility = View.VISIBLE
    }

    private fun showRewarded() {
        launch {
            //弹出激励插屏
            showRewardedAd()
        }
    }

    internal fun showTutorial() {
        TutorialServiceWrap.showTutorial(supportFragmentManager, "TutorialsSky")
    }

    /**
     * Gets the bitmap from the intent uri, decoding it on IO, or from BitmapCache when there is no
     * uri. It then builds the SkyView, wires its LiveData to the seek bars, and starts the timeout
     * and sky jobs. A null bitmap throws, and onCreate finishes the activity.
     */
    private suspend fun initBitmap() {
        imageUri = intent?.data

        val bitmap = if (imageUri == null) {
            BitmapCache.inputBitmap
        } else {
            withContext(Dispatchers.IO) {
                BitmapUtil.decodeUriAndCorrectDirection(
                    this@ReplaceSkyActivity,
                    imageUri
                )
            }
        }
        if (bitmap == null) {
            throw Exception("bitmap is invalid!!")
        }

        sourceBitmap = bitmap

        skyView = SkyView(this, sourceBitmap!!)
        // SkyView observes the activity lifecycle.
        lifecycle.addObserver(skyView!!)
        // Keeps the eraser and restore containers' selection in step with the view's mask mode.
        skyView?.onModeChangedListener = {
            findViewById<ConstraintLayout>(R.id.cl_eraser)?.isSelected = it == SkyView.MaskMode.ERASER
            findViewById<ConstraintLayout>(R.id.cl_restore)?.isSelected = it == SkyView.MaskMode.RESTORE
        }
        // A non-null bitmap from a long press becomes the material in slot 0, is selected and
        // applied, its colours are extracted, and the panel is reset to transform. A null value
        // clears the material only while slot 0 is the selection.
        skyView?.longPress?.observe(this, Observer {
            launch(Dispatchers.Main) {
                if (it != null) {
                    selectPosition = 0

                    materialAdapter?.setData(
                        0,
                        ReplaceSkyBean(
                            iconMaterialLoadSealed = MaterialLoadSealed.BitmapMaterial(it),
                            picMaterialLoadSealed = MaterialLoadSealed.BitmapMaterial(it),
                            isExists = true,
                            type = ReplaceSkyBean.ITEM_MATERIAL
                        )
                    )
                    materialAdapter?.select(0)

                    skyView?.setMaterialBitmap(it)
                    colorExtractor.extract(it, ToneColorCallback(this@ReplaceSkyActivity))
                    resetSkyConfig()
                } else if (selectPosition == 0) {
                    materialAdapter?.select(0)
                    skyView?.setMaterialBitmap(null)
                }

                // The loading view is hidden on both branches, including when nothing was
                // picked.
                withContext(Dispatchers.Main) {
                    findViewById<View>(R.id.process_loading)?.visibility = View.GONE
                }
            }
        })
        // During fusion, p is the inverse alpha as a percent; alpha 0.2 gives p = 80. Above 50,
        // sky_float is moved to sit just above the seek bar over cl_ad_root. At or below 50, if it
        // is still within 5 px of lastY, it is moved back to lastY and the line is hidden. A null
        // alpha counts as 1, so p = 0.
        skyView?.mtAlpha?.observe(this, Observer {
            when (currentStatus) {
                STATUS_CHANGE_TRANSFORM -> {
                    findViewById<AppCompatImageView>(R.id.iv_direction)?.visibility = View.GONE
                    findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.visibility = View.GONE
                }
                STATUS_CHANGE_FUSION -> {
                    // Alpha 0.3 gives p = 70; a null alpha gives p = 0.
                    val p = (1 - (it ?: 1f)) * 100
                    if (p > 50) {
                        lastY = findViewById<View>(R.id.sky_float).y.toInt()
                        if (findViewById<View>(R.id.sky_float).y < findViewById<FrameLayout>(R.id.cl_ad_root).y) {
                            findViewById<View>(R.id.sky_float).animate().translationY((findViewById<FrameLayout>(R.id.cl_ad_root).y - findViewById<GreatSeekBar>(R.id.seek_bar).height - findViewById<View>(R.id.sky_float).height).toFloat()).setDuration(50L).start()
                        }
                    } else if (Math.abs(findViewById<View>(R.id.sky_float).y - lastY) < 5) {
                        findViewById<View>(R.id.sky_float).animate().translationY(lastY.toFloat()).setDuration(50L).start()
                        findViewById<View>(R.id.line).visibility = View.GONE
                    }
                    findViewById<GreatSeekBar>(R.id.seek_bar).setProgress(p)
                }
            }
        })
        // The transform bar shows twice the view's value, so 25 becomes 50; a null value shows
        // 100. The horizontal observer below uses the same scale.
        skyView?.vTransformValue?.observe(this, Observer {
            val seekBarValue = it?.times(2f) ?: 100f
            findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setProgress(seekBarValue)
        })
        skyView?.hTransformValue?.observe(this, Observer {
            val seekBarValue = it?.times(2f) ?: 100f
            findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setProgress(seekBarValue)
        })
        skyView?.fusionValue?.observe(this, Observer {
            when (currentStatus) {
                STATUS_CHANGE_FUSION -> {
                    findViewById<AppCompatImageView>(R.id.iv_direction)?.visibility = View.GONE
                    findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.visibility = View.GONE
                    // Fusion is shown as a percent: 0.4 becomes 40, and null becomes 100.
                    findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress((it
                        ?: 1f) * 100)
                }
            }
        })
        skyView?.featherValue?.observe(this, Observer {
            when (currentStatus) {
                STATUS_CHANGE_FEATHER -> {
                    findViewById<AppCompatImageView>(R.id.iv_direction)?.visibility = View.GONE
                    findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.visibility = View.GONE
                    // A feather of 12.3 is shown as 12.8; null shows 0.
                    val size = it?.plus(0.5f) ?: 0f
                    findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(size)
                }
            }
        })
        findViewById<FrameLayout>(R.id.fl_container)?.addView(
            skyView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // Non-null copy of the source bitmap captured for the coroutine below.
        val safeBitmap = sourceBitmap!!

        // Starts the timeout job on IO, separate from the sky job.
        lifecycleScope.launch(Dispatchers.IO) {
            startTimeoutJob()
        }

        skyJob = launch {
            initBitmap(safeBitmap)
        }
    }

    /**
     * Requests one material page on IO and handles it on the main thread. A non-empty page is
     * appended, an empty one ends load-more, and either way the retry footer is removed and
     * materialPage is raised. On error the page is not raised; load-more ends and a retry footer
     * is added if none exists. sourceBitmap must already be set by initBitmap.
     */
    internal fun loadMaterial(pageIndex: Int) {
        compositeDisposable?.add(viewModel.getMaterial(pageIndex, imageUri, sourceBitmap!!)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                if (it.isNotEmpty()) {
                    materialAdapter?.addData(it)
                    materialAdapter?.notifyDataSetChanged()
                    materialAdapter?.loadMoreModule?.loadMoreComplete()
                } else {
                    // the end
                    materialAdapter?.loadMoreModule?.loadMoreEnd()
                }
                materialAdapter?.removeAllFooterView()
                materialPage++
            }, {
                // Guards the footer update so a failure here is only printed rather than thrown
                // from the error callback.
                try {
                    materialAdapter?.loadMoreModule?.loadMoreEnd()
                    if (materialAdapter?.hasFooterLayout() == false) {
                        materialAdapter?.setFooterView(footerView(), 0, 0)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                }
            }))
    }

    /**
     * Back closes the mask first, then the settings panel; only when neither is visible does it
     * leave the activity.
     */
    override fun onBackPressed() {
        val isMaskShow = findViewById<View>(R.id.layout_mask)?.isVisible == true
        if (isMaskShow) {
            toggleMask()
            return
        }
        val isSkyConfig = findViewById<ConstraintLayout>(R.id.cl_sky_config)?.isVisible == true
        if (isSkyConfig) {
            resetSkyConfig()
            return
        }
        super.onBackPressed()
    }

    override fun onClick(v: View) {
        // Every click is ignored while the loading view is visible.
        val isProgress = findViewById<View>(R.id.process_loading)?.isVisible == true

        if (isProgress) {
            return
        }
        when (v.id) {
            R.id.iv_back -> {
                analysis(this, AnalyticsMap.from(sourceType), getString(R.string.anal_page_close))

                onBackPressed()
            }
            R.id.iv_export -> {
                analysis(this, AnalyticsMap.from(sourceType), getString(R.string.anal_save_click))

                // Export goes through handleVipClick inside a coroutine.
                applyMaterialAnalytics()
                launch {
                    handleVipClick()
                }
            }
            R.id.iv_tutorial -> {
                showTutorial()
            }
            R.id.iv_return -> {
                resetSkyConfig()
            }
            R.id.cl_feather -> {
                changeStatus(STATUS_CHANGE_FEATHER)
                // The shared bar shows the view's current feather value, or 0 when skyView is
                // null.
                findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(skyView?.featherIntValue?.toFloat() ?: 0f)
                showSeekBarControls()
            }
            R.id.iv_direction -> {
                // Flipping the direction swaps the icon and reloads the bar from the other axis's
                // stored value.
                isHorizontal = !isHorizontal
                findViewById<AppCompatImageView>(R.id.iv_direction)?.setImageResource(
                    if (isHorizontal) {
                        R.drawable.e_ic_sky_translate
                    } else {
                        R.drawable.e_ic_sky_translate_v
                    }
                )

                val size = if (isHorizontal) {
                    skyView?.hTransformIntValue?.toFloat() ?: 0f
                } else {
                    skyView?.vTransformIntValue?.toFloat() ?: 0f
                }

                // Doubled to match the bar scale used by the transform observers; 30 shows as 60.
                findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setProgress(size * 2)
                showTransformControls()

            }
            R.id.cl_transform -> {
                changeStatus(STATUS_CHANGE_TRANSFORM)

                val size = if (isHorizontal) {
                    skyView?.hTransformIntValue?.toFloat() ?: 0f
                } else {
                    skyView?.vTransformIntValue?.toFloat() ?: 0f
                }

                findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setProgress(size * 2)
                showTransformControls()
            }
            R.id.cl_fusion -> {
                changeStatus(STATUS_CHANGE_FUSION)
                // Fusion and alpha load the bar from the view's int values with no scaling.
                findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(skyView?.fusionIntValue?.toFloat() ?: 0f)
                showSeekBarControls()
            }
            R.id.cl_alpha -> {
                changeStatus(STATUS_CHANGE_ALPHA)

                findViewById<GreatSeekBar>(R.id.seek_bar)?.setProgress(skyView?.materialIntAlpha?.toFloat() ?: 0f)
                showSeekBarControls()
            }

            R.id.iv_mask -> {
                analysis(this, AnalyticsMap.from(sourceType), getString(R.string.anal_mask_click))

                toggleMask()
            }
            R.id.cl_options -> {
                // A second tap closes the popup; its dismiss listener clears isOptOpen.
                if (isOptOpen) {
                    optWindow?.dismiss()
                } else {
                    val optWindowView = LayoutInflater.from(this)
                        .inflate(R.layout.e_window_pop_opt, null)

                    // Each popup entry loads the options bar with the matching current mask value:
                    // size, feather or alpha.
                    optWindowView.findViewById<ConstraintLayout>(R.id.cl_size).setOnClickListener {
                        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setProgress(skyView?.maskSize ?: 0f)
                    }
                    optWindowView.findViewById<ConstraintLayout>(R.id.cl_feather).setOnClickListener {
                        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setProgress(skyView?.maskFeather ?: 0f)
                    }
                    val popOffset =
                        optWindowView.findViewById<ConstraintLayout>(R.id.cl_offset)
                    popOffset.setOnClickListener {
                    }
                    optWindowView.findViewById<ConstraintLayout>(R.id.cl_alpha).setOnClickListener {
                        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.setProgress(skyView?.maskAlpha ?: 0f)
                    }
                    val popTrans = optWindowView.findViewById<ConstraintLayout>(R.id.cl_trans)
                    val popBlur = optWindowView.findViewById<ConstraintLayout>(R.id.cl_blur)
                    val popTol = optWindowView.findViewById<ConstraintLayout>(R.id.cl_tol)
                    // Transparency, blur, tolerance and offset entries are hidden, so only size,
                    // feather and alpha are offered.
                    popTrans.visibility = View.GONE
                    popBlur.visibility = View.GONE
                    popTol.visibility = View.GONE
                    popOffset.visibility = View.GONE

                    // An unspecified measure gives the popup view its natural size, which is then
                    // used as the window size.
                    val measureWidth =
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    val measureHeight =
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
                    optWindowView.measure(measureWidth, measureHeight)

                    val pw = optWindowView.measuredWidth
                    val ph = optWindowView.measuredHeight
                    optWindow = PopupWindow(optWindowView, pw, ph)
                    optWindow?.isOutsideTouchable = true
                    optWindow?.isFocusable = true
                    optWindow?.setBackgroundDrawable(BitmapDrawable())
                    optWindow?.setOnDismissListener {
                        isOptOpen = false
                    }
                    // A negative offset equal to the anchor height plus the popup height puts the
                    // popup above cl_options; for example 80 + 200 gives -280. In RTL layouts the
                    // offset is 0.
                    var offsetY = -(findViewById<ConstraintLayout>(R.id.cl_options).height + optWindowView.measuredHeight)
                    if (AppUtil.isRtl()) {
                        offsetY = 0
                    }
                    optWindow?.showAsDropDown(
                        findViewById<ConstraintLayout>(R.id.cl_options),
                        0,
                        offsetY,
                        Gravity.CENTER
                    )

                    isOptOpen = true
                }
            }

            // Marks the eraser icon and label as selected and clears restore. It then sets the
            // mode and calls the mode listener directly so the containers update, then refreshes
            // the view. The restore branch mirrors this.
            R.id.cl_eraser -> {
                findViewById<ImageView>(R.id.iv_eraser).isSelected = true
                findViewById<TextView>(R.id.tv_eraser).isSelected = true

                findViewById<ImageView>(R.id.iv_restore).isSelected = false
                findViewById<TextView>(R.id.tv_restore).isSelected = false

                skyView?.setMaskMode(SkyView.MaskMode.ERASER)

                skyView?.onModeChangedListener?.invoke(SkyView.MaskMode.ERASER)
                skyView?.refresh()
            }
            R.id.cl_restore -> {
                findViewById<ImageView>(R.id.iv_eraser).isSelected = false
                findViewById<TextView>(R.id.tv_eraser).isSelected = false

                findViewById<ImageView>(R.id.iv_restore).isSelected = true
                findViewById<TextView>(R.id.tv_restore).isSelected = true

                skyView?.setMaskMode(SkyView.MaskMode.RESTORE)

                skyView?.onModeChangedListener?.invoke(SkyView.MaskMode.RESTORE)
                skyView?.refresh()
            }
        }
    }

    /**
     * Clears all four tool highlights, then highlights the one for status; a value outside the
     * four constants leaves none highlighted.
     */
    internal fun changeStatus(status: Int) {
        currentStatus = status
        findViewById<ConstraintLayout>(R.id.cl_feather)?.setSelected(false)
        findViewById<ConstraintLayout>(R.id.cl_transform)?.setSelected(false)
        findViewById<ConstraintLayout>(R.id.cl_fusion)?.setSelected(false)
        findViewById<ConstraintLayout>(R.id.cl_alpha)?.setSelected(false)
        when (status) {
            STATUS_CHANGE_FEATHER -> findViewById<ConstraintLayout>(R.id.cl_feather)?.setSelected(true)
            STATUS_CHANGE_TRANSFORM -> findViewById<ConstraintLayout>(R.id.cl_transform)?.setSelected(true)
            STATUS_CHANGE_FUSION -> findViewById<ConstraintLayout>(R.id.cl_fusion)?.setSelected(true)
            STATUS_CHANGE_ALPHA -> findViewById<ConstraintLayout>(R.id.cl_alpha)?.setSelected(true)
        }
    }

    /**
     * Runs exportTask in a coroutine; called from onActivityResult and the ad-close listener.
     */
    internal fun export() {
        launch {
            exportTask()
        }
    }

    /**
     * Hides every control; toggleMask uses this when no material besides slot 0 is selected.
     */
    internal fun hideAllControls() {
        findViewById<AppCompatImageView>(R.id.iv_direction)?.let { it.isVisible = false }
        findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.let { it.isVisible = false }
        findViewById<View>(R.id.seek_bar).visibility = View.GONE

        findViewById<ConstraintLayout>(R.id.cl_options)?.let { it.isVisible = false }
        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.let { it.isVisible = false }
    }

    /**
     * Shows only the shared seek bar, for feather, fusion and alpha.
     */
    private fun showSeekBarControls() {
        findViewById<AppCompatImageView>(R.id.iv_direction)?.let { it.isVisible = false }
        findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.let { it.isVisible = false }
        findViewById<View>(R.id.seek_bar).visibility = View.VISIBLE

        findViewById<ConstraintLayout>(R.id.cl_options)?.let { it.isVisible = false }
        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.let { it.isVisible = false }
    }

    /**
     * Shows only the direction toggle and transform bar.
     */
    internal fun showTransformControls() {
        findViewById<AppCompatImageView>(R.id.iv_direction)?.let { it.isVisible = true }
        findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.let { it.isVisible = true }
        findViewById<View>(R.id.seek_bar).visibility = View.GONE

        findViewById<ConstraintLayout>(R.id.cl_options)?.let { it.isVisible = false }
        findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.let { it.isVisible = false }
    }

    /**
     * isMaskShow is the state before the toggle, so true means the mask is being closed. Closing
     * switches the view to DEFAULT and restores the controls for the current status, or hides them
     * all when selectPosition is 0. Opening switches to MASK.
     */
    private fun toggleMask() {
        val isMaskShow = findViewById<View>(R.id.layout_mask)?.isVisible == true
        findViewById<View>(R.id.layout_mask)?.let { it.isVisible = isMaskShow.not() }
        findViewById<FrameLayout>(R.id.fl_top_mask)?.let { it.isVisible = isMaskShow.not() }

        val resId = if (isMaskShow) {
            R.drawable.e_ic_mask_normal
        } else {
            R.drawable.e_ic_mask_select
        }

        findViewById<AppCompatImageView>(R.id.iv_mask)?.setImageResource(resId)

        skyView?.setCurrentFun(if (isMaskShow) SkyView.Fun.DEFAULT else SkyView.Fun.MASK)

        if (isMaskShow) {
            analysis(
                this, AnalyticsMap.from(sourceType),
                getString(R.string.anal_mask_page_close)
            )

            if (selectPosition == 0) {
                hideAllControls()
            } else {
                if (currentStatus != STATUS_CHANGE_TRANSFORM) {
                    showSeekBarControls()
                } else {
                    showTransformControls()
                }
            }
        } else {
            analysis(
                this,
                AnalyticsMap.from(sourceType),
                getString(R.string.anal_mask_page_open)
            )

            // mask mode: only the mask options are shown
            findViewById<AppCompatImageView>(R.id.iv_direction)?.let { it.isVisible = false }
            findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.let { it.isVisible = false }
            findViewById<View>(R.id.seek_bar).visibility = View.GONE

            findViewById<ConstraintLayout>(R.id.cl_options)?.let { it.isVisible = true }
            findViewById<GreatSeekBar>(R.id.seek_bar_opt_size)?.let { it.isVisible = true }
        }

    }

    /**
     * Returns to transform mode with the material list visible. The transform bar is set to twice
     * the stored value of the current direction; a null skyView gives 0.
     */
    fun resetSkyConfig() {
        changeStatus(STATUS_CHANGE_TRANSFORM)
        findViewById<LinearLayout>(R.id.ll_sky)?.visibility = View.VISIBLE
        findViewById<ViewGroup>(R.id.cl_sky_config)?.visibility = View.GONE
        showTransformControls()
        val size = if (isHorizontal) {
            skyView?.hTransformIntValue?.toFloat() ?: 0f
        } else {
            skyView?.vTransformIntValue?.toFloat() ?: 0f
        }
        findViewById<GreatSeekBar>(R.id.seek_bar_transform)?.setProgress(size * 2)
    }

    /**
     * Any uncaught exception is treated this way: show a toast, release the view and finish. If
     * any of those steps throws, the activity is still finished.
     */
    override fun handleException(t: Thread, e: Throwable) {
        //内存不足异常直接退出
        try {
            ToastUtil.longCenter(R.string.e_memory_low)
            skyView?.release()
            finish()
        } catch (throwable: Throwable) {
            finish()
        }
    }

    override fun onDestroy() {
        // Releases the view before the bitmap it was built from is recycled.
        skyView?.release()
        sourceBitmap?.recycle()
        sourceBitmap = null

        // Unregisters the ad receiver once and clears the reference.
        adReceiver?.let {
            unregisterReceiver(it)
            adReceiver = null
        }
        super.onDestroy()
    }
}
