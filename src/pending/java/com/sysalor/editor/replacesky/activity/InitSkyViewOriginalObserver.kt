package com.sysalor.editor.replacesky.activity

import android.support.v4.media.session.MediaSessionCompat
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import com.sysalor.editor.R

class InitSkyViewOriginalObserver(private val activity: ReplaceSkyActivity) :
    Observer<Boolean> {
    /**
     * Passes the flag and the tv_original label to T0. Skipped if that view is missing.
     */
    override fun onChanged(show: Boolean) {
        activity.findViewById<AppCompatTextView>(R.id.tv_original)?.let {
            MediaSessionCompat.T0(it, show)
        }
    }
}
