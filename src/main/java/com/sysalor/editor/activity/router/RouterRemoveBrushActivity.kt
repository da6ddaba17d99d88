/*
 * Receives an image from another app, logs an analytics event, and passes the intent's image URI
 * to the remove-brush editor with mode value 1.
 */
package com.sysalor.editor.activity.router

import android.os.Bundle
import com.sysalor.common.analytics.analysis
import com.sysalor.common.util.ImageMediaStoreUtil
import com.sysalor.component.service.editor.wrap.EditorServiceWrap
import com.sysalor.editor.R
import com.sysalor.editor.activity.BaseActivity

class RouterRemoveBrushActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analysis(R.string.anal_from_other_6)
        ImageMediaStoreUtil.getIntentUri(intent)?.let {
            EditorServiceWrap.startRemoveBrushActivity(this, it, 1)
        }
        // Runs even when no URI was found, so this activity always closes.
        finish()
    }
}
