package com.sysalor.editor.fragment.remove

import android.support.v4.media.session.MediaSessionCompat
import androidx.constraintlayout.widget.ConstraintLayout
import com.sysalor.editor.R

suspend fun RemoveBrushFragment.startInpaint() {
    view?.findViewById<ConstraintLayout>(R.id.cl_progress_bar)?.let { MediaSessionCompat.T0(it, true) }

    // Only scaling is allowed until InpaintResultConsumer sets this back to false.
    removeView?.setEnableOnlyScale(true)
}
