/*
 * Returns the activity's default ViewModel provider factory as a function value, read on each
 * call.
 */
package com.sysalor.editor.activity

import androidx.lifecycle.ViewModelProvider
import androidx.activity.ComponentActivity

internal class ReplaceBgActivityViewModelFactory(
    val activity: ComponentActivity
) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}
