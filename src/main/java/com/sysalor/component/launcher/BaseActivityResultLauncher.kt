/*
 * Wraps an Activity Result API launcher so each launch can supply its own callback rather than one
 * fixed at registration. The launcher is registered in the constructor, so the object has to be
 * built before the caller reaches STARTED, as registerForActivityResult requires. launch stores
 * the callback, and the registered callback forwards the result to it once, then clears it.
 */
package com.sysalor.component.launcher

import android.annotation.SuppressLint
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultCaller
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

open class BaseActivityResultLauncher<I, O>(
    caller: ActivityResultCaller,
    contract: ActivityResultContract<I, O>
) {
    private var callback: ActivityResultCallback<O>? = null

    private val launcher: ActivityResultLauncher<I> = caller.registerForActivityResult(
        contract,
        object : ActivityResultCallback<O> {
            override fun onActivityResult(result: O) {
                callback?.onActivityResult(result)
                callback = null
            }

        })

    fun launch(
        @SuppressLint("UnknownNullness") input: I,
        callback: ActivityResultCallback<O>
    ) {
        // A second launch before the first result arrives overwrites this, so only the latest
        // callback receives a result.
        this.callback = callback
        launcher.launch(input, null)
    }
}
