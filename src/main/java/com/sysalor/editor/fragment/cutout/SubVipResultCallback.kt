package com.sysalor.editor.fragment.cutout

import androidx.activity.result.ActivityResultCallback

/**
 * Shared callback that ignores the subscription result.
 */
object SubVipResultCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
    }
}
