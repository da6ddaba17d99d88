/*
 * Error handler for the cut-bitmap stream. It clears the fragment's cutBitmap, passes that null to
 * the layer as its mask, and hides the loading view if the fragment still has a view.
 */
package com.sysalor.editor.fragment.atmosphere

import androidx.core.view.isGone
import android.view.View
import com.sysalor.editor.R
import com.sysalor.editor.view.editor.layer.AtmosphereLayer
import io.reactivex.functions.Consumer

class CutBitmapFailureConsumer(val layer: AtmosphereLayer?, val fragment: AtmosphereFragment) : Consumer<Throwable> {
	override fun accept(it: Throwable) {
		fragment.cutBitmap = null
		layer?.setPMaskBitmap(fragment.cutBitmap)
		fragment.view?.findViewById<View>(R.id.view_loading)?.let { it.isGone = true }
	}
}
