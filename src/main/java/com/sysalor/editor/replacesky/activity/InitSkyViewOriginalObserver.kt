package com.sysalor.editor.replacesky.activity

import androidx.core.view.isVisible
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewOriginalObserver(private val activity: ReplaceSkyActivity) :
    Observer<Boolean> {
    /**
     * Shows or hides the tv_original label by the flag. Skipped if that view is missing.
     */
    override fun onChanged(show: Boolean) {
        activity.findViewById<AppCompatTextView>(R.id.tv_original)?.let {
            it.isVisible = show
        }
    }
}
