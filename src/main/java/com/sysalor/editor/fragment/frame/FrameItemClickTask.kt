/*
 * Handles a tap on a frame item: shows the loading view, requests frame data for bean from the
 * fragment's view model, and lets whichever of three callbacks fires update the fragment and
 * single-select position in the frame list. It then stores the item's first material on the
 * fragment and hides the loader after a fixed wait.
 */
package com.sysalor.editor.fragment.frame

import androidx.core.view.isVisible
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.editor.R
import com.sysalor.editor.bean.MaterialDataItemBean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Loads the frame of a clicked list item, selects it in the frame list and
 * remembers the chosen material, showing the loading view meanwhile.
 */
class FrameItemClickTask(
    private val item: MaterialDataItemBean,
    private val fragment: FrameFragment,
    private val position: Int,
    private val bean: MaterialDataItemBean
) {

    /**
     * The receiver scope is where each callback launches its fragment update.
     */
    suspend fun CoroutineScope.loadFrameItem() {
        try {
            val loadingView = fragment.view?.findViewById<View>(R.id.view_loading)
            if (loadingView != null) {
                loadingView.isVisible = true
            }
            fragment.viewModel.getFrameData(
                bean,
                { path, frameInfoBean ->
                    launch {
                        fragment.updateNormalFrame(path, frameInfoBean)
                        fragment.frameAdapter?.singleSelect(
                            position,
                            fragment.view?.findViewById<RecyclerView>(R.id.rv_frame)!!
                        )
                    }
                },
                { path, templateBean ->
                    launch {
                        fragment.updateTemplateFrame(path, templateBean, fragment.bitmap)
                        fragment.frameAdapter?.singleSelect(
                            position,
                            fragment.view?.findViewById<RecyclerView>(R.id.rv_frame)!!
                        )
                    }
                },
                {
                    // Only the update is launched here, so the selection below runs straight away,
                    // possibly before it; a null result skips just the update.
                    launch {
                        fragment.updateColorfulFrame(it ?: return@launch)
                    }
                    fragment.frameAdapter?.singleSelect(
                        position,
                        fragment.view?.findViewById<RecyclerView>(R.id.rv_frame)!!
                    )
                }
            )
            // Only the first material bean is used, and a null id or pic is stored as an empty
            // string. An empty list makes get(0) throw, and the catch then hides the loader
            // without the wait.
            item.materialPackageBean?.materialBeans?.get(0)?.let { materialBean ->
                fragment.materialId = materialBean.id ?: ""
                fragment.materialPic = materialBean.pic ?: ""
                fragment.needSelect = true
            }
            // The loader is hidden after this fixed one-second wait, not when a callback finishes.
            delay(1000)
        } catch (e: Exception) {
            // failures only end the loading state below
        }
        val loadingView = fragment.view?.findViewById<View>(R.id.view_loading)
        if (loadingView != null) {
            loadingView.isVisible = false
        }
    }
}
