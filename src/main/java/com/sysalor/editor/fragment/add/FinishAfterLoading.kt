/*
 * Sets the host activity's result to OK, hides the loading view and then finishes the activity;
 * each step is skipped while the fragment is detached.
 */
package com.sysalor.editor.fragment.add

import androidx.core.view.isVisible
import android.app.Activity
import android.view.View
import com.sysalor.editor.R

internal suspend fun AddFragment.finishAfterLoading() {
    activity?.setResult(Activity.RESULT_OK)
    view?.findViewById<View>(R.id.view_loading)?.let {
        it.isVisible = false
    }
    activity?.finish()
}
