package com.sysalor.editor.fragment.adjust

import android.view.View
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.TouchUtil
import com.sysalor.editor.R
import com.sysalor.editor.adapter.adjust.AdjustFunAdapter
import com.sysalor.editor.viewmodel.AdjustViewModel
import kotlinx.android.synthetic.main.e_fragment_adjust.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class AdjustFragment : BaseGlFragment() {
    private val viewModel: AdjustViewModel by viewModels()

    private suspend fun initAdjustFunList() {
        rv_adjust_fun.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        funAdapter = AdjustFunAdapter(R.layout.e_rv_item_adjust_fun, viewModel.getAdjustFunList())
        funAdapter?.setOnItemClickListener { _, _, position ->
            if (TouchUtil.isFastClick(500)) return@setOnItemClickListener
            funAdapter?.singleSelect(position, rv_adjust_fun)
            selectedFunIndex = position
            // Selection and selectedFunIndex already change before a null item returns, so no
            // panel opens for it.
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
        // Highlights the first item without setting selectedFunIndex.
        funAdapter?.singleSelect(0, rv_adjust_fun)
    }

    private suspend fun initDataLoading() {
        view_loading.visibility = View.VISIBLE
        initGlImageView()
        // Only initAdjustParams runs on the IO dispatcher; the view changes around it stay on the
        // caller's context.
        withContext(Dispatchers.IO) {
            initAdjustParams()
        }
        // The loading view stays visible at least 300 ms after the params finish loading, before
        // the GL view resumes.
        delay(300)
        gl_image?.onResume()
        view_loading.visibility = View.GONE
    }

    private fun applyHueAdjust1(progress: Int) {
        // Maps slider progress to the filter value by dividing by 200, so 100 gives 0.5 and -200
        // gives -1.0.
        val target = progress / 200f
        // The filter is still updated when adjustParams is null, so the image can change without
        // the value being stored.
        adjustParams?.hslParams?.hueAdjust1 = target
        hslFilter.setHue(1, target)
        gl_image?.requestRender()
    }

    private fun applyHueAdjust4(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.hueAdjust4 = target
        hslFilter.setHue(4, target)
        gl_image?.requestRender()
    }

    private fun applySatAdjust4(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.satAdjust4 = target
        hslFilter.setSat(4, target)
        gl_image?.requestRender()
    }

    private fun applyLumAdjust4(progress: Int) {
        val target = progress / 200f
        adjustParams?.hslParams?.lumAdjust4 = target
        hslFilter.setLum(4, target)
        gl_image?.requestRender()
    }
}
