package com.sysalor.editor.fragment.cutout

import androidx.activity.result.ActivityResultCallback

/**
 * Result of the subscription screen opened when the cutout wait dialog is closed. The cutout has
 * already been cancelled by then, so the result needs no further handling here.
 */
object SubVipResultCallback : ActivityResultCallback<Boolean> {
    override fun onActivityResult(result: Boolean) {
    }
}
