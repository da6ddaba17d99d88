/*
 * Handles a photo frame load error. When the adapter holds no items, it inflates a horizontal
 * footer that shows the fail layout. Tapping that footer switches it back to loading, completes
 * load-more and reloads the current page. When items are already shown, it marks load-more as
 * failed instead. The error is logged in both cases.
 */
package com.sysalor.editor.fragment.clipboard

import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.recyclerview.widget.RecyclerView
import com.sysalor.common.util.ListUtil
import com.sysalor.editor.R
import io.reactivex.functions.Consumer
import timber.log.Timber

class PhotoFrameLoadErrorConsumer<T>(private val fragment: ClipboardFragment) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        if (ListUtil.isEmpty(fragment.photoFrameAdapter?.data)) {
            fragment.photoFrameAdapter?.apply {
                val inflate =
                    LayoutInflater.from(fragment.requireContext()).inflate(R.layout.lib_common_material_load_more_horizontal_2, null)
                val flLoadingLayout = inflate.findViewById<FrameLayout>(R.id.fl_loading_layout_load_more)
                val flFailLayout = inflate.findViewById<FrameLayout>(R.id.fl_fail_layout_load_more)
                flLoadingLayout.visibility = View.GONE
                flFailLayout.visibility = View.VISIBLE
                flFailLayout.setOnClickListener {
                    flLoadingLayout.visibility = View.VISIBLE
                    flFailLayout.visibility = View.GONE
                    fragment.photoFrameAdapter?.loadMoreModule?.loadMoreComplete()
                    // Retry reloads the page number the fragment currently holds rather than
                    // advancing it.
                    fragment.loadPhotoFrameData(fragment.photoFramePage)
                }
                // The footer goes in at index 0 with horizontal orientation, matching the
                // horizontal layout inflated above.
                setFooterView(inflate, 0, RecyclerView.HORIZONTAL)
            }
        } else {
            fragment.photoFrameAdapter?.loadMoreModule?.loadMoreFail()
        }
        Timber.e(throwable)
    }
}
