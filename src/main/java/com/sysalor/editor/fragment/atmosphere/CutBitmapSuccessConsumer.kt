/*
 * Success handler for the cut-bitmap stream. It stores the bitmap on the fragment, sets that same
 * bitmap as the layer's mask, then hides the loading view if the fragment still has a view.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.core.view.isGone
import android.graphics.Bitmap
import android.view.View
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.AtmosphereLayer
import io.reactivex.functions.Consumer

class CutBitmapSuccessConsumer(val layer: AtmosphereLayer?, val fragment: AtmosphereFragment) : Consumer<Bitmap> {
	override fun accept(it: Bitmap) {
		fragment.cutBitmap = it
		layer?.setPMaskBitmap(fragment.cutBitmap)
		fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isGone = true }
	}
}
