/*
 * Returns the activity's ViewModelStore as a function value, read on each call.
 */
package com.sysalor.editor.activity

import androidx.lifecycle.ViewModelStore
import androidx.activity.ComponentActivity

internal class ReplaceBgActivityViewModelStore(
    val activity: ComponentActivity
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}
